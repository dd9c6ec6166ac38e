/*
 * Enum constants whose names serve as JSON keys and event names in the feedback records built by
 * UATAdapter.
 */
package com.mediatek.utils.uat;

public final class UATConstant {
    /**
     * UATAdapter reads these through toString(), which yields the constant's name because no
     * override is defined, so renaming a constant changes the JSON written.
     */
    public static enum key {
        event,
        toolname,
        open_parser,
        open_aee_db,
        open_mmlts_file,
        open_dfd_file,
        open_taglog,
        open_aplog,
        open_mtklog,
        open_backtrace,
        open_preferences,
        open_ultraedit32,
        open_kernelminidump,
        open_kernelfulldump,
        open_necoredump,
        ultraedit32_filepath,
        open_containfolder,
        log_tag_count,
        toolbar_webcq,
        toolbar_opencrid,
        toolbar_crid,
        toolbar_mof,
        toolbar_sop,
        doubleclick_dbfile,
        db_filename,
        doubleclick_parserfile,
        parser_filename,
        drop,
        droppath,
        launch,
        gatlaunch,
        otherlaunch,
        exit,
        dbmd5,
        zz_internal,
        cannotwrite,
        expmainmiss,
        symbolmiss,
    }
}

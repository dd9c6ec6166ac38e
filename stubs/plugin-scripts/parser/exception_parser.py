# Stand-in for the maker's framework parsers (MTKLOGBrowserView.parserFile runs "python
# <script> <logfile>" for each script that config.ini enables): writes the crash, ANR and
# exception lines of the log to "<logfile>_exceptions.txt" beside it.
import re
import sys

log_file = sys.argv[1]
marks = re.compile(r"FATAL EXCEPTION|ANR in|Exception|Fatal signal|am_crash|am_anr")
with open(log_file, errors="replace") as log, open(log_file + "_exceptions.txt", "w") as out:
    for number, line in enumerate(log, 1):
        if marks.search(line):
            out.write("%d: %s" % (number, line))

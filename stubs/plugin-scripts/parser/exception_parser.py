# Stand-in for the maker's framework parsers (MTKLOGBrowserView.parserFile runs "python
# <script> <logfile>" for each script that config.ini enables): writes the crash, ANR and
# exception lines of the log to "exceptions_<log name>.txt" beside it, a name that starts with
# none of the log names the program looks for.
import os
import re
import sys

log_file = sys.argv[1]
found = os.path.join(os.path.dirname(log_file), "exceptions_" + os.path.basename(log_file) + ".txt")
marks = re.compile(r"FATAL EXCEPTION|ANR in|Exception|Fatal signal|am_crash|am_anr")
with open(log_file, errors="replace") as log, open(found, "w") as out:
    for number, line in enumerate(log, 1):
        if marks.search(line):
            out.write("%d: %s" % (number, line))

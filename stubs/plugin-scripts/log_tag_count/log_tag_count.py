# Stand-in for the maker's log tag count tool (MTKLOGBrowserView.logTagCount runs "python
# log_tag_count.py <logfile>"): counts the lines of each tag, in the logcat "threadtime" and
# "time" formats, and writes "<tag> <count>" lines, most frequent first, to
# "<logfile>_tag_count.txt".
import collections
import re
import sys

log_file = sys.argv[1]
threadtime = re.compile(r"^\d\d-\d\d\s[\d:.]+\s+\d+\s+\d+\s+[VDIWEAF]\s+(.*?)\s*:")
time = re.compile(r"^\d\d-\d\d\s[\d:.]+\s+[VDIWEAF]/(.*?)\(\s*\d+\):")
counts = collections.Counter()
with open(log_file, errors="replace") as log:
    for line in log:
        match = threadtime.match(line) or time.match(line)
        if match:
            counts[match.group(1).strip()] += 1
with open(log_file + "_tag_count.txt", "w") as out:
    for tag, count in counts.most_common():
        out.write("%s %d\n" % (tag, count))

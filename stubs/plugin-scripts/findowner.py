# Stand-in for the maker's findowner plugin (PluginManager runs "python findowner.py <dbdir>
# <outfile> <symbols>"): writes to <outfile> the exception class and type, the process and the
# module of the first backtrace frame found in <dbdir>/__exp_main.txt.
import re
import sys

db_dir, out_file = sys.argv[1], sys.argv[2]
found = {}
with open(db_dir + "/__exp_main.txt", errors="replace") as exp:
    lines = [line.strip() for line in exp]
for i, line in enumerate(lines):
    for key in ("Exception Class", "Exception Type", "Current Executing Process"):
        if line.startswith(key + ":") and key not in found:
            value = line[len(key) + 1:].strip()
            if not value and i + 1 < len(lines):
                value = lines[i + 1]
            found[key] = value
    frame = re.search(r"#\d+\s+pc\s+\w+\s+(\S+)", line)
    if frame and "module" not in found:
        found["module"] = frame.group(1)
with open(out_file, "w") as out:
    out.write("Exception Class: %s\n" % found.get("Exception Class", "unknown"))
    out.write("Exception Type: %s\n" % found.get("Exception Type", "unknown"))
    out.write("Process: %s\n" % found.get("Current Executing Process", "unknown"))
    out.write("Owner module: %s\n" % found.get("module", "unknown"))

# Stand-in for the maker's KE dump report plugin (run as "python kedumpreport.py <dbdir> <outfile>
# <symbols>"): runs gdb -batch with the vmlinux of the symbols folder on the kernel dump, that is
# <dbdir> itself for a full dump (SYS_COREDUMP) or <dbdir>/SYS_MINI_RDUMP, and writes gdb's
# backtrace report to <outfile>.
import os
import subprocess
import sys

db_dir, out_file, symbols = sys.argv[1], sys.argv[2], sys.argv[3]
core = db_dir if os.path.isfile(db_dir) else os.path.join(db_dir, "SYS_MINI_RDUMP")
vmlinux = [path for path in (os.path.join(symbols, "vmlinux"),
                             os.path.join(symbols, "..", "obj", "KERNEL_OBJ", "vmlinux"))
           if os.path.isfile(path)]
report = subprocess.run(["gdb", "-batch", "-nx", "-ex", "bt", "-ex", "info registers"]
                        + vmlinux[:1] + ["-c", core], capture_output=True, text=True)
with open(out_file, "w") as out:
    out.write(report.stdout + report.stderr)

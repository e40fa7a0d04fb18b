#!/usr/bin/env python3
"""Takes the jars out of the AARs Maven copied, and builds the app's resource package with Debian's aapt, every resource at the number the
committed R classes hold (the app's, packagelib's and bralevo's R are the R of one APK).

usage: aapt.py <target dir>
Writes <target>/aapt/app.ap_ and, for Robolectric, <target>/aapt/config/com/android/tools/
test_config.properties. A resource that no R holds stops the build: give it a number in R.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
R_FILES = ["java/com/jm/jy/R.java", "java/com/android/packagelib/R.java", "java/com/bralevo/lib/R.java"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def read_r(path):
    numbers, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            numbers[(kind, m.group(1))] = int(m.group(2), 0)
    return numbers


def aapt(res, out, gen=None):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(MAIN, "AndroidManifest.xml"),
           "-S", res, "-I", FRAMEWORK, "-F", out]
    if os.path.isdir(os.path.join(MAIN, "assets")):
        cmd += ["-A", os.path.join(MAIN, "assets")]
    if gen:
        os.makedirs(gen, exist_ok=True)
        cmd += ["-m", "-J", gen]
    subprocess.run(cmd, check=True)


def unpack_aars(target):
    folder = os.path.join(target, "aar")
    for aar in os.listdir(folder):
        if aar.endswith(".aar"):
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(os.path.join(folder, aar[:-4]), [n for n in z.namelist() if n.endswith(".jar")])


def main():
    unpack_aars(os.path.abspath(sys.argv[1]))
    work = os.path.join(os.path.abspath(sys.argv[1]), "aapt")
    res = os.path.join(work, "res")
    shutil.rmtree(work, ignore_errors=True)
    shutil.copytree(os.path.join(MAIN, "res"), res)
    numbers = {}
    for f in reversed(R_FILES):
        numbers.update(read_r(os.path.join(MAIN, f)))
    # First pass: which resources the res folder defines.
    gen = os.path.join(work, "gen")
    aapt(res, os.path.join(work, "probe.ap_"), gen)
    defined = read_r(os.path.join(gen, "com", "jm", "jy", "R.java"))
    missing = sorted(k for k in defined if k not in numbers)
    if missing:
        sys.exit("resources without a number in R: " + ", ".join("%s/%s" % k for k in missing))
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for kind, name in sorted(defined):
            if kind == "id":
                f.write('  <item type="id" name="%s"/>\n' % name)
        for kind, name in sorted(defined):
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, numbers[(kind, name)]))
        f.write("</resources>\n")
    apk = os.path.join(work, "app.ap_")
    aapt(res, apk, os.path.join(work, "gen2"))
    built = read_r(os.path.join(work, "gen2", "com", "jm", "jy", "R.java"))
    wrong = [k for k in built if built[k] != numbers[k]]
    if wrong:
        sys.exit("aapt did not keep the numbers of: %s" % wrong)
    config = os.path.join(work, "config", "com", "android", "tools")
    os.makedirs(config)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jm.jy\n"
                % (apk, os.path.join(MAIN, "AndroidManifest.xml")))


if __name__ == "__main__":
    main()

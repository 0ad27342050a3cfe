#!/usr/bin/env python3
"""Android steps of the Maven build, which has no Android plug-in.

Run by the pom at generate-sources with the build directory as argument:
1. unpacks classes.jar (and libs/*.jar) of every AAR in <target>/aars into the class output;
2. compiles the library's res/ (with the res/ of the AARs named in with_res) with Debian's aapt against Debian's framework-res.apk into
   <target>/resources.ap_ and writes its R.java to <target>/generated-sources/r;
3. writes an R class for every AAR package from the AAR's R.txt (ids renumbered so that no two clash);
4. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and
   resources are.
"""
import os, re, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
main = os.path.join(root, "src", "main")
manifest = os.path.join(main, "AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"
classes = os.path.join(target, "classes")
r_out = os.path.join(target, "generated-sources", "r")
os.makedirs(classes, exist_ok=True)
os.makedirs(r_out, exist_ok=True)

# 1. classes of the AARs (and the resources of those in with_res)
packages = {}
with_res = ["com.mapbox.mapboxsdk", "com.mapbox.android.gestures"]
aars = os.path.join(target, "aars")
for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        for entry in aar.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar_path = os.path.join(target, "aar-jars", name + "-" + entry.replace("/", "_"))
                os.makedirs(os.path.dirname(jar_path), exist_ok=True)
                with open(jar_path, "wb") as out:
                    out.write(aar.read(entry))
                with zipfile.ZipFile(jar_path) as jar:
                    for member in jar.namelist():
                        if member.endswith("/") or member.upper().startswith("META-INF/MANIFEST"):
                            continue
                        jar.extract(member, classes)
        package = re.search(rb'package="([^"]+)"', aar.read("AndroidManifest.xml")).group(1).decode()
        if "R.txt" in aar.namelist():
            packages[package] = aar.read("R.txt").decode()
        if package in with_res:  # its views load its own resources: they join the resource table
            for entry in aar.namelist():
                if entry.startswith("res/") and not entry.endswith("/"):
                    aar.extract(entry, os.path.join(target, "aar-res", package))

# 2. the library's own resources
own = "com.bramerel.map.mapxusmap"
extra = [a for p in with_res if p in packages for a in ("-S", os.path.join(target, "aar-res", p, "res"))]
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
                "-S", os.path.join(main, "res")] + extra + ["-I", framework, "-J", r_out,
                "--extra-packages", ":".join(with_res), "-F", os.path.join(target, "resources.ap_")], check=True)

# 3. R classes of the AAR packages: one id per (type, name) across all of them
ids, next_id, type_ids = {}, {}, {}
def new_id(kind, name):
    key = (kind, name)
    if key not in ids:
        type_ids.setdefault(kind, len(type_ids) + 1)
        next_id[kind] = next_id.get(kind, 0) + 1
        ids[key] = 0x7E000000 | (type_ids[kind] << 16) | next_id[kind]
    return ids[key]

for package, text in packages.items():
    if package == own or package in with_res:
        continue
    attr_by_value, body = {}, {}
    lines = [l.split(" ", 3) for l in text.splitlines() if l.strip()]
    for java_type, kind, name, value in lines:
        if java_type == "int" and kind == "attr":
            attr_by_value[value.strip()] = new_id("attr", name)
    for java_type, kind, name, value in lines:
        if kind == "styleable" and java_type == "int[]":
            values = [v.strip() for v in value.strip("{} ").split(",") if v.strip()]
            mapped = ", ".join("0x%08x" % attr_by_value.get(v, int(v, 16)) for v in values)
            field = "public static int[] %s = { %s };" % (name, mapped)
        elif kind == "styleable":
            field = "public static int %s = %s;" % (name, value.strip())
        else:
            field = "public static int %s = 0x%08x;" % (name, new_id(kind, name))
        body.setdefault(kind, []).append(field)
    path = os.path.join(r_out, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for kind, fields in body.items():
            out.write("  public static final class %s {\n    %s\n  }\n" % (kind, "\n    ".join(fields)))
        out.write("}\n")

# 4. where Robolectric finds the manifest and resources
config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
assets = os.path.join(main, "assets")
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\n" % manifest)
    out.write("android_merged_assets=%s\n" % (assets if os.path.isdir(assets) else os.path.join(target, "assets")))
    out.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    out.write("android_custom_package=%s\n" % own)

#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path and has no Android resource
# step, so this unpacks the AARs that maven-dependency-plugin copied (their classes into
# target/classes, test AARs into target/test-classes), links the SDK's resources with theirs
# through Debian's aapt, writes R for com.ccpp.gacsdk and for each AAR's package, and tells
# Robolectric where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/aapt" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # <aar> <classes dir>
  local d="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/${a##*/}" ] || unpack "$a" "$T/test-classes"
done

# Debian's aapt (Android 10) rejects three forms that newer AARs use: edit the unpacked copies.
res_args=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' {} +
  if [ -f "$d/R.txt" ] && [ -d "$d/res/layout" ]; then
    mkdir -p "$d/res/values"
    { echo '<resources>'
      awk '$2 == "id" {print $3}' "$d/R.txt" | sort -u | while read -r id; do
        grep -rqs "name=\"$id\"" "$d"/res/values*/ || echo "<item type=\"id\" name=\"$id\"/>"
      done
      echo '</resources>'; } > "$d/res/values/zz_declared_ids.xml"
  fi
  res_args+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --output-text-symbols "$T/aapt" -F "$T/aapt/resources.ap_"

# Each AAR's package gets an R with just the names in its R.txt, at the values linked above.
python3 - "$T" <<'PY'
import glob, os, re, sys
t = sys.argv[1]
final = {}
for line in open(os.path.join(t, "aapt", "R.txt")):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    final[(typ, name)] = (kind, value)
wanted = {}
for d in glob.glob(os.path.join(t, "aar", "*")):
    rtxt, manifest = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if pkg == "com.ccpp.gacsdk":
        continue
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            wanted.setdefault(pkg, {}).setdefault(parts[1], set()).add(parts[2])
for pkg, types in wanted.items():
    out = os.path.join(t, "generated-sources", "r", *pkg.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % pkg)
        for typ in sorted(types):
            f.write("  public static final class %s {\n" % typ)
            for name in sorted(types[typ]):
                kind, value = final[(typ, name)]
                if kind == "int[]":
                    f.write("    public static final int[] %s = %s;\n" % (name, value))
                else:
                    f.write("    public static final int %s = %s;\n" % (name, value))
            f.write("  }\n")
        f.write("}\n")
PY

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=com.ccpp.gacsdk
PROPS

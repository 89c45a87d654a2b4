#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars, links the app's and the libraries' resources with aapt v1,
# writes R classes (the app's and each library's) and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1 = aar dir, $2 = classes dir
  for a in "$T/aars/$1"/*.aar; do
    n=$(basename "$a" .aar); d="$T/aar/$n"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -f "$2"/module-info.class "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# App resources; aapt v1 does not know res/navigation: move it to xml/ and alias it.
cp -r src/main/res "$T/res/app"
if [ -d "$T/res/app/navigation" ]; then
  mkdir -p "$T/res/app/xml"
  { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    for f in "$T/res/app/navigation"/*.xml; do
      n=$(basename "$f" .xml); echo "<item type=\"navigation\" name=\"$n\">@xml/$n</item>"
    done; echo '</resources>'; } > "$T/res/app/values/navigation_aliases.xml"
  mv "$T/res/app/navigation"/*.xml "$T/res/app/xml/"; rmdir "$T/res/app/navigation"
fi

# Library resources, fixed for aapt v1, ordered by R.txt size (dependents before dependencies).
libs=()
for d in $(for d in "$T"/aar/*/; do [ -d "$d/res" ] && echo "$(wc -l < "$d/R.txt" 2>/dev/null || echo 0) $d"; done | sort -rn | awk '{print $2}'); do
  n=$(basename "$d"); cp -r "$d/res" "$T/res/$n"; libs+=(-S "$T/res/$n")
done
find "$T/res" -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#"@id/#"@+id/#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/res/app" "${libs[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --output-text-symbols "$T/res" -F "$T/resources.ap_"

# One R class per library package, holding its own symbols with the app's values.
python3 - "$T" <<'EOF'
import os, re, sys, glob
T = sys.argv[1]
values = {}
for line in open(os.path.join(T, "res", "R.txt")):
    typ, kind, name, val = line.rstrip("\n").split(" ", 3)
    values[(kind, name)] = (typ, val)
done = set()
for d in sorted(glob.glob(os.path.join(T, "aar", "*"))):
    rtxt = os.path.join(d, "R.txt")
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read()).group(1)
    if pkg in done or pkg == "com.quarivo.hafez":
        continue
    done.add(pkg)
    kinds = {}
    for line in open(rtxt):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            kinds.setdefault(parts[1], []).append(parts[2])
    out = ["package %s;" % pkg, "public final class R {"]
    for kind, names in sorted(kinds.items()):
        out.append("  public static final class %s {" % kind)
        for n in sorted(set(names)):
            typ, val = values[(kind, n)]
            out.append("    public static %s %s = %s;" % (typ, n, val))
        out.append("  }")
    out.append("}")
    path = os.path.join(T, "generated-sources", "r", *pkg.split("."))
    os.makedirs(path, exist_ok=True)
    open(os.path.join(path, "R.java"), "w").write("\n".join(out) + "\n")
EOF

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.quarivo.hafez
EOF

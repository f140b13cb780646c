#!/usr/bin/env bash
# Makes R (com.example and every library package) and the resource package with Debian's aapt 1, from
# src/main/res and the libraries' resources that maven/unpack.sh laid out; keeps the numbers of the
# checked-in R classes; writes Robolectric's test_config.properties. Usage: aapt.sh <root> <target>
set -euo pipefail
root=$1; target=$2
libs="$root/maven/android-libs/target/aar"
testlibs="$root/maven/android-test-libs/target/aar"
gen="$target/generated-sources/aapt"; work="$target/aapt"
rm -rf "$gen" "$work"; mkdir -p "$gen" "$work/public/values" "$work/stub/res/values" "$target/test-config/com/android/tools"

# Debian's framework-res.apk (API 29) lacks android:lStar, which newer libraries use.
cat > "$work/stub/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$work/stub/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$work/stub/AndroidManifest.xml" -S "$work/stub/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$work/stub.apk"

# The checked-in R classes keep their numbers.
{
  echo '<resources>'
  for f in "$root"/src/main/java/androidx/core/R\$id.java "$root"/src/main/java/androidx/lifecycle/runtime/R\$id.java; do
    sed -nE 's/.*public static int ([a-z0-9_A-Z]+) = ([0-9]+);.*/\1 \2/p' "$f" |
      while read -r name num; do printf '    <public type="id" name="%s" id="0x%08x"/>\n' "$name" "$num"; done
  done
  sed -nE 's/.*public static int ([a-z0-9_A-Z]+) = ([0-9]+);.*/\1 \2/p' "$root"/src/main/java/com/example/R\$drawable.java |
    while read -r name num; do printf '    <public type="drawable" name="%s" id="0x%08x"/>\n' "$name" "$num"; done
  echo '</resources>'
} > "$work/public/values/public.xml"

resdirs=(); packages=()
for dir in "$libs"/* "$testlibs"/*; do
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.example | paste -sd:)

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" -S "$work/public" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$work/stub.apk" \
  -F "$target/resources.ap_" -J "$gen" --extra-packages "$extra" 2> >(grep -v "is beyond type entryCount" >&2)

# The checked-in top-level R$id classes are these packages' ids.
for pkg in androidx/core androidx/lifecycle/runtime; do
  python3 - "$gen/$pkg/R.java" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
s = re.sub(r'\n    public static final class id \{.*?\n    \}\n', '\n', s, flags=re.S)
open(p, 'w').write(s)
PY
done

# Robolectric reads the app's manifest (with the libraries' activities that tests start) and resources.
python3 - "$root/src/main/AndroidManifest.xml" "$work/merged.xml" "$libs" "$testlibs" <<'PY'
import glob, re, sys
src, out = sys.argv[1], sys.argv[2]
s = open(src).read()
acts = []
for m in glob.glob(sys.argv[3] + '/*/AndroidManifest.xml') + glob.glob(sys.argv[4] + '/*/AndroidManifest.xml'):
    t = open(m).read()
    acts += re.findall(r'<activity\b[^>]*?/>|<activity\b[^>]*[^/]>.*?</activity>', t, flags=re.S)
s = s.replace('</application>', '\n'.join(acts) + '\n    </application>')
open(out, 'w').write(s)
PY
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$work/merged.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example
PROPS

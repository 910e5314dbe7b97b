#!/usr/bin/env bash
# Android part of the Maven build (phase generate-sources), with Debian's aapt2:
# unpacks the classes of every AAR dependency onto the class path, links the resources of the
# libraries and of the app into target/resources.ap_, generates every R class and tells
# Robolectric where the resource package is.
set -euo pipefail
base=${1:-$(pwd)}
target="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
overlay="$base/build/android-overlay.apk"   # lStar and the system colours of API 31+ (see build/overlay)
mkdir -p "$target/classes" "$target/test-classes" "$target/flat" "$target/aar" "$target/generated-sources/r"

unpack_classes() { # aar, destination folder
  local aar=$1 dest=$2 stamp="$target/aar/$(basename "$1").$(basename "$2")"
  [ -f "$stamp" ] && return 0
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
  done
  rm -rf "$tmp"; touch "$stamp"
}

packages=() flats=()
IFS=: read -r -a aars < <(cat "$target/aar-runtime.txt"; echo)
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  unpack_classes "$aar" "$target/classes"
  name=$(basename "$aar" .aar) dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$dir" 2>/dev/null || true; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$target/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
    flats+=(-R "$target/flat/$name.zip"); packages+=("$pkg")
  elif [ -s "$dir/R.txt" ]; then
    packages+=("$pkg")
  fi
done
IFS=: read -r -a testaars < <(cat "$target/aar-test.txt"; echo)
for aar in "${testaars[@]}"; do
  [ -n "$aar" ] || continue
  grep -qF "$aar" "$target/aar-runtime.txt" || unpack_classes "$aar" "$target/test-classes"
done

rm -f "$target/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/flat/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.telvitix.weasyconfig | paste -sd:)
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" \
  -I "$fw" -I "$overlay" --auto-add-overlay --java "$target/generated-sources/r" \
  --extra-packages "$extra" "${flats[@]}" -R "$target/flat/app.zip"
# The R files are large: dropping their javadoc speeds javac up.
find "$target/generated-sources/r" -name R.java -exec sed -i '/^\s*\/\*\*/,/\*\//d' {} +

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

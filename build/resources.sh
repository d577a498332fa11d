#!/usr/bin/env bash
# Unpacks the AAR libraries (classes onto the class path, resources for aapt), runs aapt to make
# the R classes and the resource package, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$2; framework=$3
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt" "$target/aars"
res_args=(-S "$base/src/main/res"); packages=()
unpack() { # aar, class output folder
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir="$target/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
    rm -rf "$out/META-INF/"*.kotlin_module.tmp 2>/dev/null || true
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' \) -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ "$out" = "$target/classes" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$target"/aar-files/main/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-files/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
mkdir -p "$base/src/main/res" "$base/src/main/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=yo.app
PROPS

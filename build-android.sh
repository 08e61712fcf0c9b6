#!/usr/bin/env bash
# Run by Maven before compiling ($1 is the JDK): what Maven itself can't do for this app.
# - Each AAR that Maven copied to target/aar/main or target/aar/test is unpacked: its classes go
#   on the class path (target/classes, or target/aar/test/classes for the tests' own AARs).
# - Debian's aapt makes R for the app and every library package, and the resource apk (with the
#   assets) that Robolectric reads through com/android/tools/test_config.properties.
# - CMake builds the native engine, native-lib, for this machine into target/cpp.
set -euo pipefail
res=() packages=()
for aar in target/aar/*/*.aar; do
  dir=${aar%.aar} classes=target/classes
  [[ $aar == target/aar/test/* ]] && classes=target/aar/test/classes
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d $classes
  if [[ -d $dir/res && $classes == target/classes ]]; then
    # aapt2 writes <id name="x"/> into a library's values, which aapt 1 takes only as an item.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/app.apk
cmake -S src/main/cpp -B target/cpp -DJAVA_HOME="$1" -DCMAKE_BUILD_TYPE=Release >/dev/null
cmake --build target/cpp >/dev/null

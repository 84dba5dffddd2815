#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resource apk with Debian's aapt.
# Usage: android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar/unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

for aar in "$target"/aar/test/*.aar; do
    [ -e "$aar" ] || continue
    dir=$work/test-$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

# Key stores of the report server stand-in (stubs/reportserver): server.p12 holds its key and
# certificate, truststore.p12 that certificate as a trusted entry for the runs that reach it.
keys=$target/report-server
if [ ! -f "$keys/server.p12" ] || [ ! -f "$keys/truststore.p12" ]; then
    mkdir -p "$keys"
    rm -f "$keys/server.p12" "$keys/truststore.p12" "$keys/report.crt"
    keytool -genkeypair -keystore "$keys/server.p12" -storetype PKCS12 -storepass changeit \
        -alias report -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=dictsite.example" -ext "SAN=dns:dictsite.example,dns:reports.example"
    keytool -exportcert -keystore "$keys/server.p12" -storetype PKCS12 -storepass changeit \
        -alias report -rfc -file "$keys/report.crt"
    keytool -importcert -noprompt -keystore "$keys/truststore.p12" -storetype PKCS12 \
        -storepass changeit -alias report -file "$keys/report.crt"
    rm -f "$keys/report.crt"
fi

#!/bin/sh
# System packages that the Maven build needs besides JDK 17 and Maven: aapt v1 (Android 10) and the API 29 framework-res.apk.
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi

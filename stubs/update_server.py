#!/usr/bin/env python3
"""Stand-in for the app's update server (updates.example and updates-qa.example), which can't be had here.

A small working server on this machine. The app reaches it through the JVM's proxy setting
(-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests for both fixed hosts arrive here
in absolute form. It serves releases from a folder, one sub-folder per host:

    <folder>/<host>/<appName>-<version>.apk

GET /app/CheckAndroidAppVersion/{hotelID}/{roomNo}?appName=X answers
{"Result": true, "Data": {"Version": <highest version of X>, "Url": <its download URL>}}, or
{"Result": false} when the host's folder holds no release of X.
GET /app/download/<file> serves that file with its Content-Length.

Usage: python3 stubs/update_server.py FOLDER [PORT]   (PORT defaults to 8765)
"""
import http.server
import json
import os
import re
import sys
import urllib.parse


def version_key(version):
    return [int(part) if part.isdigit() else -1 for part in version.split(".")]


class Handler(http.server.BaseHTTPRequestHandler):
    folder = "."

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        host = url.hostname or self.headers.get("Host", "").split(":")[0]
        host_dir = os.path.join(self.folder, os.path.basename(host))
        if url.path.startswith("/app/CheckAndroidAppVersion/"):
            app_name = urllib.parse.parse_qs(url.query).get("appName", [""])[0]
            pattern = re.compile(re.escape(app_name) + r"-(.+)\.apk$")
            versions = {}
            if app_name and os.path.isdir(host_dir):
                for name in os.listdir(host_dir):
                    match = pattern.match(name)
                    if match:
                        versions[match.group(1)] = name
            if versions:
                latest = max(versions, key=version_key)
                answer = {"Result": True, "Data": {
                    "Version": latest, "Url": "http://%s/app/download/%s" % (host, versions[latest])}}
            else:
                answer = {"Result": False}
            self.send_body(200, json.dumps(answer).encode("utf-8"), "application/json; charset=utf-8")
        elif url.path.startswith("/app/download/"):
            path = os.path.join(host_dir, os.path.basename(urllib.parse.unquote(url.path)))
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    self.send_body(200, f.read(), "application/vnd.android.package-archive")
            else:
                self.send_body(404, b"not found", "text/plain")
        else:
            self.send_body(404, b"not found", "text/plain")

    def send_body(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    if len(sys.argv) < 2:
        sys.exit(__doc__)
    Handler.folder = sys.argv[1]
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8765
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("update server stand-in on 127.0.0.1:%d, releases from %s" % (port, Handler.folder), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

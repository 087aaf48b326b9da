#!/usr/bin/env python3
"""Stand-in for the analytics SDK's collector server (what com.qihoo.sdk.report uploads to).

Accepts the app's uploads (HTTP POST of a JSON body, any path) and appends each one as a line to a
file. Python 3 standard library only.

    python3 stubs/server/collector.py PORT [FILE]     (FILE defaults to collector_uploads.jsonl)

Point the app at it with the setting persist.qhstat.collector_url, e.g.
    http://127.0.0.1:PORT/upload
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

lock = Lock()


class Collector(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        try:
            line = json.dumps(json.loads(body.decode("utf-8")), ensure_ascii=False)
        except ValueError:
            self.reply(400, {"code": 1, "error": "body is not JSON"})
            return
        with lock, open(self.server.out, "a", encoding="utf-8") as f:
            f.write(line + "\n")
        self.reply(200, {"code": 0})

    def reply(self, status, obj):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: collector.py PORT [FILE]")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Collector)
    server.out = sys.argv[2] if len(sys.argv) > 2 else "collector_uploads.jsonl"
    print("collector on port %s, appending uploads to %s" % (sys.argv[1], server.out))
    server.serve_forever()


if __name__ == "__main__":
    main()

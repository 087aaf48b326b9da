# Stand-in for the place-sync server that AppConf/RestClient (com.dalrira.serversdk.custom) and
# MaskLocation's parsers (com.example.providerdatas) talk to. Python 3 standard library only.
#
#   python3 stubs/server/sync_server.py [port] [--data FILE] [--key KEY]
#
# GET <any path ending in /<apiName>>?app=..&apiVersion=..&version=V[&..]&sign=HMAC
#   apiName: a top-level key of the data file (getLocationInfos, getAppConfigs).
#   sign: hex HmacSHA1 (key --key) of the query text before "&sign=", as RestClient sends it.
#   V == 0: {"result":true,"list":{"mode":"all","time":T,"attribute":[..],"data":[[..],..]}}
#           with every row that is not deleted (T: the newest row version).
#   V > 0 : only rows whose _version > V, mode "inc", with "_instruct" appended to the attributes:
#           2 when the row is _deleted, 0 when it was _created after V, 1 otherwise.
#   nothing newer than V: {"result":false,"error":1004}; bad sign 1001; unknown api 1003.
# GET /images/<name>: a small solid PNG for each image named in a row's imageUrls. Relative
#   imageUrls in the data file are served as http://<Host of the request>/<name>.
# The data file is read on every request, so edits show in the next sync. Row meta fields:
#   _version (time of the last change), _created (time added, default 0), _deleted (true/false).
# Responses are gzipped when the client accepts gzip.
import argparse
import gzip
import hashlib
import hmac
import json
import os
import struct
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def png(name):
    # 64x32 image of one colour taken from the name
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\0" + bytes((r, g, b)) * 64 for _ in range(32))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 32, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def load(self):
        with open(self.server.data_file, encoding="utf-8") as f:
            return json.load(f)

    def send(self, code, body, ctype):
        self.send_response(code)
        if "gzip" in self.headers.get("Accept-Encoding", ""):
            body = gzip.compress(body)
            self.send_header("Content-Encoding", "gzip")
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        parts = urlsplit(self.path)
        data = self.load()
        if "/images/" in parts.path:
            name = "images/" + parts.path.split("/images/", 1)[1]
            names = {u for api in data.values() if isinstance(api, dict) for row in api["rows"]
                     for u in str(row.get("imageUrls", "")).split(",")}
            if name not in names:
                return self.send(404, b"", "text/plain")
            return self.send(200, png(name), "image/png")
        self.send(200, json.dumps(self.answer(parts, data), ensure_ascii=False).encode("utf-8"),
                  "application/json;charset=utf-8")

    def answer(self, parts, data):
        signed, _, sign = parts.query.rpartition("&sign=")
        want = hmac.new(self.server.key.encode(), signed.encode(), hashlib.sha1).hexdigest()
        if not hmac.compare_digest(want, sign):
            return {"result": False, "error": 1001}
        api = data.get(parts.path.rstrip("/").rsplit("/", 1)[-1])
        if not isinstance(api, dict):
            return {"result": False, "error": 1003}
        asked = int(parse_qs(signed).get("version", ["0"])[0])
        attrs = list(api["attribute"])
        rows = api["rows"]
        time = max([r["_version"] for r in rows] or [0])
        if asked == 0:
            mode = "all"
            rows = [r for r in rows if not r.get("_deleted")]
        else:
            mode = "inc"
            rows = [r for r in rows if r["_version"] > asked]
            attrs.append("_instruct")
            if not rows:
                return {"result": False, "error": 1004}
        base = "http://%s/" % self.headers.get("Host", "")
        out = []
        for r in rows:
            r = dict(r, _instruct=2 if r.get("_deleted") else 0 if r.get("_created", 0) > asked else 1)
            if "imageUrls" in r:
                r["imageUrls"] = ",".join(u if u.startswith("http") else base + u
                                          for u in r["imageUrls"].split(","))
            out.append([r.get(a, "") for a in attrs])
        return {"result": True, "list": {"mode": mode, "time": time, "attribute": attrs, "data": out}}


def main():
    p = argparse.ArgumentParser(description="place-sync stub server")
    p.add_argument("port", nargs="?", type=int, default=8090)
    p.add_argument("--data", default=os.path.join(HERE, "places.json"))
    p.add_argument("--key", default="HMAC_KEY_PLACEHOLDER")
    a = p.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    server.data_file, server.key = a.data, a.key
    print("sync server on http://127.0.0.1:%d/ data %s" % (server.server_port, a.data), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

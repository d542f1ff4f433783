#!/usr/bin/env python3
"""Stand-in for the catalog's CMS at cms.example, which can't be had here.

Usage: python3 cms.py PORT DATA_FOLDER CERT KEY

CERT and KEY are the PEM certificate and key that it answers HTTPS with, for example from
openssl req -x509 -newkey rsa:2048 -nodes -subj /CN=cms.example
-addext subjectAltName=DNS:cms.example -keyout KEY -out CERT.

DATA_FOLDER/catalog.json holds the catalog, each record with "changed", the time it last changed.
GET /mobile?sync_time=...&android_token=... answers with the records changed after sync_time and,
as sync_time, the stand-in's current time, over HTTPS only. Any other path is a file of
DATA_FOLDER, or 404. The app reaches it as its HTTP proxy, so the request line holds an absolute
URI, and as its HTTPS proxy, whose tunnel to cms.example:443 ends here.
"""
import json
import os
import ssl
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

FORMAT = "%Y-%m-%dT%H:%M:%S%z"
TABLES = ("documents", "categories", "categories_documents", "categories_categories", "special_links")


class Handler(BaseHTTPRequestHandler):
    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        Handler(TLS.wrap_socket(self.connection, server_side=True), self.client_address, self.server)
        self.close_connection = True

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/mobile":
            if not isinstance(self.connection, ssl.SSLSocket):
                return self.answer(403, "text/plain", b"HTTPS only")
            query = parse_qs(url.query)
            try:
                since = datetime.strptime(query["sync_time"][0], FORMAT)
            except (KeyError, ValueError):
                return self.answer(400, "text/plain", b"sync_time missing or not yyyy-MM-dd'T'HH:mm:ssZ")
            with open(os.path.join(DATA, "catalog.json"), encoding="utf-8") as f:
                catalog = json.load(f)
            reply = {table: [record for record in catalog[table]
                             if datetime.strptime(record["changed"], FORMAT) > since] for table in TABLES}
            reply["sync_time"] = datetime.now(timezone.utc).strftime(FORMAT)
            self.answer(200, "application/json", json.dumps(reply).encode("utf-8"))
        else:
            path = os.path.realpath(os.path.join(DATA, unquote(url.path).lstrip("/")))
            if path.startswith(DATA + os.sep) and os.path.isfile(path):
                with open(path, "rb") as f:
                    self.answer(200, "application/octet-stream", f.read())
            else:
                self.answer(404, "text/plain", b"Not found")

    def answer(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    DATA = os.path.realpath(sys.argv[2])
    TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    TLS.load_cert_chain(sys.argv[3], sys.argv[4])
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()

#!/usr/bin/env python3
"""Stand-in for the catalog's CMS at http://cms.example, which can't be had here.

Usage: python3 cms.py PORT DATA_FOLDER

DATA_FOLDER/catalog.json holds the catalog, each record with "changed", the time it last changed.
GET /mobile?sync_time=...&android_token=... answers with the records changed after sync_time and,
as sync_time, the stand-in's current time. Any other path is a file of DATA_FOLDER, or 404.
The app reaches it as its HTTP proxy, so the request line holds an absolute URI.
"""
import json
import os
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

FORMAT = "%Y-%m-%dT%H:%M:%S%z"
TABLES = ("documents", "categories", "categories_documents", "categories_categories", "special_links")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/mobile":
            # The app sends the time unencoded: the "+" of its offset is a plus, not a space.
            query = dict(part.split("=", 1) for part in url.query.split("&") if "=" in part)
            try:
                since = datetime.strptime(unquote(query["sync_time"]), FORMAT)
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
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()

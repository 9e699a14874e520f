#!/usr/bin/env python3
"""Stand-in for the EPF school platform's server, for running and testing the app on this machine.

It replaces the real EPF server (which cannot be had here): an HTTPS server on port 3000 for the
app's ":3000" calls and on port 443 for the face identification. It answers from epf_data.json
beside it and keeps what the app sends (messages, uploads) while it runs. Its certificate is made
on first start in stubs/tls/, with a Java trust store (truststore.p12, password changeit) that the
app's JVM is pointed at; the app itself checks certificates as usual.

    python3 stubs/epf_server.py [--port 3000] [--face-port 443]
"""
import argparse
import datetime
import email.parser
import email.policy
import json
import os
import secrets
import ssl
import struct
import subprocess
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
TLS = os.path.join(HERE, "tls")
with open(os.path.join(HERE, "epf_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

lock = threading.Lock()
tokens = {}  # access token -> account
messages = list(DATA["messages"])
uploads = []


def make_certificate():
    """Self-signed certificate for localhost, and a Java trust store that holds it."""
    cert, key, store = (os.path.join(TLS, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if os.path.exists(store):
        return cert, key
    os.makedirs(TLS, exist_ok=True)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                    "-subj", "/CN=localhost", "-addext", "subjectAltName=DNS:localhost,IP:127.0.0.1",
                    "-keyout", key, "-out", cert], check=True, capture_output=True)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "epf-stub", "-file", cert,
                    "-keystore", store + ".tmp", "-storetype", "PKCS12", "-storepass", "changeit"],
                   check=True, capture_output=True)
    os.replace(store + ".tmp", store)
    return cert, key


def png(rgb, size=60):
    """A solid square PNG: the stand-in's book cover."""
    row = b"\x00" + bytes(rgb) * size
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


def find(kind, key, value):
    return [item for item in DATA[kind] if item[key] == value]


def class_ids(account):
    if "classes" in account:
        return account["classes"]
    return sorted({find("students", "id", s)[0]["class"] for s in account.get("children", [])})


def students_of(account):
    if "classes" in account:
        return [s for c in account["classes"] for s in find("students", "class", c)]
    return [find("students", "id", s)[0] for s in account.get("children", [])]


def by_date(entries):
    datas = {}
    for entry in sorted(entries, key=lambda e: e["date"], reverse=True):
        datas.setdefault(entry["date"][:10], []).append({"message": entry["message"], "date": entry["date"]})
    return {"result": {"datas": datas}}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        print("epf-stub: " + fmt % args, flush=True)

    def send(self, status, body, kind="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def base(self):
        return "https://" + self.headers.get("Host", "localhost:3000")

    def account(self):
        parts = self.headers.get("Authorization", "").split()
        return tokens.get(parts[1]) if len(parts) == 2 and parts[0] == "Bearer" else None

    def form(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        kind = self.headers.get("Content-Type", "")
        if kind.startswith("multipart/form-data"):
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + kind.encode() + b"\r\n\r\n" + body)
            fields = {}
            for part in message.iter_parts():
                data = part.get_payload(decode=True)
                name = part.get_param("name", header="content-disposition")
                fields[name] = (part.get_filename(), data) if part.get_filename() else data.decode("utf-8")
            return fields
        return {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}

    def do_GET(self):
        path = urlparse(self.path).path
        if path == "/platforms":
            return self.send(200, DATA["platforms"])
        if path.startswith("/covers/"):
            student = path[len("/covers/"):-len(".png")]
            return self.send(200, png((200, 120 + int(student) % 100, 40)), "image/png")
        if path.startswith("/books/"):
            found = find("students", "id", path[len("/books/"):])
            if not found:
                return self.send(404, {"status": "error"})
            page = "<html><body><h1>%s's book</h1></body></html>" % found[0]["first_name"]
            return self.send(200, page.encode("utf-8"), "text/html; charset=utf-8")
        account = self.account()
        if account is None:
            return self.send(401, {"status": "error", "message": "invalid token"})
        if path == "/classes":
            entries = [{"Class": {"id": s["class"], "class": find("classes", "id", s["class"])[0]["class"]},
                        "Student": {"id": s["id"], "first_name": s["first_name"]}} for s in students_of(account)]
            return self.send(200, {"result": [{"class": entries}]})
        if path == "/bookcase":
            shelf = []
            for s in students_of(account):
                c = find("classes", "id", s["class"])[0]
                shelf.append({"Class": {k: c[k] for k in ("realYear", "semester", "year", "realClass", "class")},
                              "Student": dict(s, mug_shot="%s/covers/%s.png" % (self.base(), s["id"]),
                                              bookLink="%s/books/%s" % (self.base(), s["id"]))})
            return self.send(200, shelf)
        if path == "/message/common":
            with lock:
                mine = [m for m in messages if m["class"] in class_ids(account)]
            return self.send(200, by_date(mine))
        if path == "/message/system":
            return self.send(200, by_date(DATA["system_messages"]))
        if path == "/uploads":
            with lock:
                return self.send(200, [u for u in uploads if u["account"] == account["id"]])
        self.send(404, {"status": "error"})

    def do_POST(self):
        path = urlparse(self.path).path
        fields = self.form()
        if path == "/auth":
            found = find("accounts", "email", fields.get("email", ""))
            if not found or found[0]["password"] != fields.get("password"):
                return self.send(200, {"status": "error"})
            token = secrets.token_hex(16)
            tokens[token] = found[0]
            return self.send(200, {"status": "success", "access_token": token, "token_type": "Bearer",
                                   "expires_in": "3600", "identity": found[0]["identity"],
                                   "accountID": found[0]["id"]})
        if path == "/api/epf_app_face_identify.php":
            name, _ = fields.get("FaceFile", (None, b""))
            in_class = {s["id"] for s in find("students", "class", fields.get("classid", ""))}
            matched = [s for face in find("faces", "file", name) for s in face["students"] if s in in_class]
            if not matched:
                return self.send(200, {"Result": "NOT_FOUND"})
            return self.send(200, {"Result": "OK", "PersonInfo": {"student": matched}})
        account = self.account()
        if account is None:
            return self.send(401, {"status": "error", "message": "invalid token"})
        if path == "/message":
            if fields.get("ClassId") not in class_ids(account) or not fields.get("message"):
                return self.send(400, {"status": "error"})
            with lock:
                messages.append({"class": fields["ClassId"], "message": fields["message"],
                                 "date": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
            return self.send(200, {"status": "success"})
        if path in ("/artwork", "/album"):
            if fields.get("ClassId") not in class_ids(account) or not isinstance(fields.get("file"), tuple):
                return self.send(400, {"status": "error"})
            name, data = fields["file"]
            with lock:
                uploads.append({"account": account["id"], "kind": path[1:], "ClassId": fields["ClassId"],
                                "Tag": fields.get("Tag"), "Comment": fields.get("Comment"),
                                "StudentId": json.loads(fields.get("StudentId", "{}")),
                                "file": name, "size": len(data)})
            return self.send(200, {"status": "upload successful"})
        self.send(404, {"status": "error"})


def serve(port, context):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("epf-stub: listening on https://localhost:%d" % port, flush=True)
    server.serve_forever()


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=3000)
    parser.add_argument("--face-port", type=int, default=443)
    args = parser.parse_args()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(*make_certificate())
    threading.Thread(target=serve, args=(args.face_port, context), daemon=True).start()
    serve(args.port, context)


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""The PC's part of the LAN push: sends a folder's files and its `program` file (a PlayDordadorTask
JSON) to the player's TaskSocketServer on TCP 3333.
Usage: python3 examples/lan-push.py examples/lan [host]"""
import json, os, socket, sys, time

folder = sys.argv[1]
host = sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1"


def send(s, _type, **members):
    # A packet starts with {"_type and ends with "zVer":"xixun1"}
    s.sendall(json.dumps(dict(_type=_type, **members, zVer="xixun1"), separators=(",", ":")).encode())


def reply(s):
    data = b""
    while True:
        data += s.recv(4096) or sys.exit("connection closed")
        try:
            return json.loads(data)
        except ValueError:
            pass


def send_file(s, name):
    body = open(os.path.join(folder, name), "rb").read()
    send(s, "fileStart", id=name, size=len(body))
    s.sendall(body)
    send(s, "fileEnd", id=name)


for _ in range(600):  # waits up to 10 minutes for the player to listen
    try:
        s = socket.create_connection((host, 3333))
        break
    except OSError:
        time.sleep(1)
else:
    sys.exit("player not listening on %s:3333" % host)
ids = sorted(n for n in os.listdir(folder) if n != "program")
send(s, "consult", idList=ids)
missing = reply(s)["idList"] if ids else []
print("missing:", missing)
send(s, "proStart", proName=os.path.basename(os.path.abspath(folder)))
for name in missing:
    send_file(s, name)
send_file(s, "program")
send(s, "proEnd")
print(reply(s))
s.close()

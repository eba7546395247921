#!/usr/bin/env python3
"""Stand-in for the app's backend (shared/api.md): POST login and points, JSON over HTTP.

Accounts are seeded from accounts.json beside this file; state is kept in memory.
Usage: python3 stubs/server.py [port]   (127.0.0.1, port 8080 unless one is given)
"""
import json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

INSTRUCTIONS = "Type the number of points to redeem and press Recharge."
accounts = {}  # userId -> {"phone", "points", "balance", "token"}


def open_account(phone, points=0):
    user_id = str(len(accounts) + 1)
    accounts[user_id] = {"phone": phone, "points": points, "balance": 0, "token": None}
    return user_id


def login(req):
    user_id = req.get("userId")
    if user_id is None:
        user_id = next((k for k, a in accounts.items() if a["phone"] == req.get("phone")), None)
        if user_id is None:
            user_id = open_account(req.get("phone"))
        accounts[user_id]["token"] = secrets.token_hex(16)
        account = accounts[user_id]
        return {"status": "0", "userId": user_id, "token": account["token"], "point": str(account["points"]),
                "balance": str(account["balance"]), "message": INSTRUCTIONS}
    account = accounts.get(user_id)
    if account is None or account["phone"] != req.get("phone"):
        return {"code": "01"}
    return {"status": "0", "point": str(account["points"]), "balance": str(account["balance"]),
            "message": INSTRUCTIONS}


def points(req):
    account = accounts.get(req.get("userId"))
    if account is None or account["token"] is None or account["token"] != req.get("token"):
        return {"message": "Your session has ended: please sign in again."}
    amount = req.get("amount") or ""
    if not amount.isdigit() or int(amount) <= 0:
        return {"message": "The amount must be a whole number above 0."}
    if int(amount) > account["points"]:
        return {"message": "You have only %d points." % account["points"]}
    account["points"] -= int(amount)
    account["balance"] += int(amount)
    return {"message": "Requested %s points; %d points left." % (amount, account["points"])}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = {"/login": login, "/points": points}.get(self.path)
        if route is None:
            self.send_error(404)
            return
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            self.send_error(400)
            return
        body = json.dumps(route(req)).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "accounts.json")) as f:
        for seed in json.load(f):
            open_account(seed["phone"], int(seed["points"]))
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()

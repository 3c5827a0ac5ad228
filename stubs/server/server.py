# Replacement for the app's backend server, for running and testing the app here
"""Python 3.11 standard library only; state is kept in memory and seeded from seed.json beside this file.
Usage: python3 stubs/server/server.py [--port 18080]   (listens on 127.0.0.1)
/app and /basic route by the params controller + action (query string and form body, GET and POST alike);
/static/<name> serves the solid-colour placeholder PNGs made at start-up (GET and POST)."""
import argparse
import base64
import email.parser
import hashlib
import html
import json
import os
import re
import struct
import threading
import time
import zlib
from decimal import ROUND_HALF_UP, Decimal
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as seed_file:
    SEED = json.load(seed_file)
PRODUCTS = {p["id"]: p for p in SEED["products"]}
SIZES = SEED["page_size"]
ACTIVITY = SEED["app_url_scheme"] + "io.influx.proxima.activity."
ADDRESS_KEYS = ["first_name", "last_name", "company", "email", "address", "city", "country", "state", "zipcode", "phone"]
REQUIRED_ADDRESS = [k for k in ADDRESS_KEYS if k != "company"]
CARD_BRANDS = [("visa", r"4[0-9]{12}(?:[0-9]{3})?"), ("master", r"5[1-5][0-9]{14}"), ("jcb", r"(?:2131|1800|35[0-9]{3})[0-9]{3,}")]
NEED_LOGIN = {"result": "0", "msg": "Please log in"}
LOCK = threading.Lock()
DB = {"users": {}, "carts": {}, "addresses": {}, "orders": {}, "messages": {}, "heat": {}, "cards": {},
      "events": [], "crashes": [], "resets": [], "payments": [], "seq": 1000}
ROUTES = {}


def png(width, height, rgb_hex):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\x00" + bytes.fromhex(rgb_hex) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


IMAGES = {name: png(*spec) for name, spec in SEED["images"].items()}


def route(name, login=False):
    def register(fn):
        ROUTES[name] = (fn, login)
        return fn
    return register


class Req:
    def __init__(self, params, host):
        self.q, self.base = params, "http://" + host
        self.uid, self.udid = self.p("uid"), self.p("udid")
        self.user = DB["users"].get(self.uid)

    def p(self, key):
        value = self.q.get(key, "")
        return "" if value in ("", "null") else value

    def index(self):
        try:
            return max(1, int(self.p("index") or 1))
        except ValueError:
            return 1

    def img(self, name):
        return name if not name or name.startswith(("http://", "https://")) else self.base + "/static/" + name


def fail(msg):
    return {"result": "0", "msg": msg}


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def next_id():
    DB["seq"] += 1
    return str(DB["seq"])


def money(value):
    return str(Decimal(value).quantize(Decimal("0.01"), ROUND_HALF_UP))


def link(activity, ids):
    return ACTIVITY + activity + "?IDS=" + ids


def paged(r, items, size):
    i = r.index()
    return {"result": "1", "next_index": str(i + 1), "ITEMS": items[(i - 1) * size:i * size]}


def product(r, p):
    price, list_price = Decimal(p["price"]), Decimal(p["list_price"])
    out = {k: p[k] for k in ("id", "cid", "name", "price", "list_price", "tag", "description", "shipping_base", "shipping_plus")}
    out.update(pic=r.img(p["pic"]), pics=[r.img(x) for x in p.get("pics", [p["pic"]])],
               discount="%d%%" % ((1 - price / list_price) * 100).quantize(Decimal("1"), ROUND_HALF_UP) if list_price > price else "0%",
               description_css="<html><body><h3>%s</h3><p>%s</p><p>Shipping: $%s, $%s for each more</p></body></html>" % (
                   html.escape(p["name"]), html.escape(p["description"]), p["shipping_base"], p["shipping_plus"]))
    return out


def products_by_ids(r, ids):
    return [product(r, PRODUCTS[i.strip()]) for i in ids.split(",") if i.strip() in PRODUCTS]


def parse_cart(text, keep=False):
    """[(product, amount)] for the known pids (all pids if keep: a kept cart outlives its products) of a JSON cart
    [{"pid","amount"}]; "" is an empty cart, bad JSON is None."""
    try:
        rows = json.loads(text) if text else []
    except ValueError:
        return None
    if not isinstance(rows, list):
        return None
    lines = []
    for row in rows:
        if isinstance(row, dict) and (str(row.get("pid")) in PRODUCTS or keep and row.get("pid")):
            try:
                amount = max(1, int(str(row.get("amount", "1"))))
            except ValueError:
                amount = 1
            lines.append((PRODUCTS.get(str(row["pid"]), {"id": str(row["pid"])}), amount))
    return lines


def totals(lines):
    subtotal = sum((Decimal(p["price"]) * a for p, a in lines), Decimal(0))
    shipping = sum((Decimal(p["shipping_base"]) + Decimal(p["shipping_plus"]) * (a - 1) for p, a in lines), Decimal(0))
    taxes = (subtotal * Decimal(SEED["tax_rate"])).quantize(Decimal("0.01"), ROUND_HALF_UP)
    return subtotal, shipping, taxes, subtotal + shipping + taxes


def profile_of(r, user):
    return {"uid": user["uid"], "nickname": user["nickname"], "avator": r.img(user["avator"])} if user \
        else {"uid": "", "nickname": "", "avator": ""}


def signed_in(r, user, msg):
    return {"result": "1", "msg": msg, "profile": profile_of(r, user)}


def new_user(**fields):
    user = dict(uid=next_id(), email="", nickname="", avator="avatar.png", openid="", token="", salt="", password="", created=now())
    user.update(fields)
    DB["users"][user["uid"]] = user
    return user


def hash_password(user, password):
    return hashlib.sha256((user["salt"] + password).encode("utf-8")).hexdigest()


def find_email(address):
    return next((u for u in DB["users"].values() if u["email"] == address and u["password"]), None)


def own_order(r):
    order = DB["orders"].get(r.p("oid"))
    return order if order and order["uid"] == r.uid else None


def order_out(r, o):
    out = {k: o[k] for k in ("id", "trade_no", "amount", "price_total", "product_total", "shipping_total", "taxes_total",
                             "status", "created", "payment_mode", "courier_number")}
    out.update({k: o["address"].get(k, "") for k in ADDRESS_KEYS})
    out.update(status_label=SEED["status_labels"][o["status"]], units=[dict(u, pic=r.img(u["pic"])) for u in o["units"]])
    return out


def html_page(title, body):
    return ("text/html", "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
            "<title>%s</title></head><body style='font-family:sans-serif;padding:8px'><h2>%s</h2>%s</body></html>"
            % (html.escape(title), html.escape(title), body))


def app_links(r):
    focus, featured = SEED["focus"][0], SEED["featured"][0]
    items = [(link("FocusListActivity", focus["ids"]), "Today's picks"), (link("FeaturedListActivity", featured["ids"]), featured["title"]),
             (SEED["app_url_scheme"] + "toast_class?text=" + quote("Hi") + "&duration=1", "Say hi"),
             (r.base + "/app?controller=mobile&action=help", "Help"), (r.base + "/app?controller=mobile&action=about", "About us"),
             ("mailto:" + SEED["about"]["email"], "Write to us")]
    return "<ul>%s</ul>" % "".join("<li><a href=\"%s\">%s</a></li>" % (html.escape(u), html.escape(t)) for u, t in items)


# ---- profile -------------------------------------------------------------------------------------------------------

@route("profile/active")
def profile_active(r):
    if r.p("opentype") == "FB":
        if not r.p("openid"):
            return fail("Facebook sign-in failed, please try again")
        user = next((u for u in DB["users"].values() if u["openid"] == r.p("openid")), None) or new_user(openid=r.p("openid"))
        user.update(nickname=r.p("nickname") or user["nickname"], avator=r.p("avator") or user["avator"], token=r.p("token"))
        return signed_in(r, user, "Welcome, %s" % user["nickname"])
    address, password = r.p("email").strip().lower(), r.p("password")
    if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", address):
        return fail("Please enter a valid email address")
    if len(password) < 4:
        return fail("The password needs at least 4 characters")
    if password != r.p("repassword"):
        return fail("The two passwords do not match")
    if find_email(address):
        return fail("This email is already registered, please sign in")
    user = new_user(email=address, nickname=address.split("@")[0], salt=os.urandom(8).hex())
    user["password"] = hash_password(user, password)
    return signed_in(r, user, "Your account is ready")


@route("profile/auth")
def profile_auth(r):
    user = find_email(r.p("email").strip().lower())
    if not user or hash_password(user, r.p("password")) != user["password"]:
        return fail("Wrong email or password")
    return signed_in(r, user, "Welcome back")


@route("profile/forgot")
def profile_forgot(r):
    address = r.p("email").strip().lower()
    if not find_email(address):
        return fail("No account uses this email")
    DB["resets"].append({"email": address, "token": os.urandom(16).hex(), "time": now()})
    return {"result": "1", "msg": "We have sent password reset instructions to %s" % address}


@route("profile/index", login=True)
def profile_index(r):
    return {"result": "1", "email": r.user["email"], "nickname": r.user["nickname"], "avator": r.img(r.user["avator"])}


@route("profile/checkpaymented", login=True)
def profile_checkpaymented(r):
    paid = any(o["uid"] == r.uid and o["status"] != "0" for o in DB["orders"].values())
    return {"result": "1", "paymented": "1" if paid else "0"}


@route("profile/saveaddress", login=True)
def profile_saveaddress(r):
    DB["addresses"][(r.uid, r.p("type") or "S")] = {k: r.p(k) for k in ADDRESS_KEYS}
    return {"result": "1", "msg": "Address saved"}


def address_of(r, kind):
    saved = DB["addresses"].get((r.uid, kind))
    return dict(saved, result="1") if saved else {"result": "0", "msg": "No address saved yet"}


route("profile/shippingaddress", login=True)(lambda r: address_of(r, "S"))
route("profile/billaddress", login=True)(lambda r: address_of(r, "B"))


# ---- products -------------------------------------------------------------------------------------------------------

@route("products/getstart")
def products_getstart(r):
    out = {"result": "1", "profile": profile_of(r, r.user)}
    for key in ("fb_like", "fb_page"):
        if SEED.get(key):
            out[key] = SEED[key]
    return out


route("products/getappsee")(lambda r: dict(SEED["appsee"]))
route("products/catalogs")(lambda r: {"result": "1", "ITEMS": SEED["catalogs"]})
route("products/focus")(lambda r: {"result": "1", "ITEMS": [
    {"pic": r.img(f["pic"]), "url": link("FocusListActivity", f["ids"])} for f in SEED["focus"]]})
route("products/featured")(lambda r: {"result": "1", "ITEMS": [
    {"pic": r.img(f["pic"]), "title": f["title"], "text": f["text"], "url": link("FeaturedListActivity", f["ids"])} for f in SEED["featured"]]})
route("products/index")(lambda r: paged(r, [product(r, p) for p in SEED["products"] if r.p("cid") in ("", "0", p["cid"])], SIZES["products"]))
route("products/focuslist")(lambda r: paged(r, products_by_ids(r, r.p("ids")), SIZES["products"]))
route("products/featuredlist")(lambda r: paged(r, products_by_ids(r, r.p("ids")), SIZES["products"]))


@route("products/detail")
def products_detail(r):
    p = PRODUCTS.get(r.p("id"))
    return dict(product(r, p), result="1") if p else fail("This product is no longer available")


@route("products/update")
def products_update(r):
    items = products_by_ids(r, r.p("ids"))
    return {"result": "1", "ITEMS": items} if items else fail("These products are no longer available")


# ---- mobile (texts and pages) ---------------------------------------------------------------------------------------

route("mobile/returns")(lambda r: ("text/plain", SEED["returns_text"]))
route("mobile/shipping")(lambda r: ("text/plain", SEED["shipping_text"]))
route("mobile/location")(lambda r: {"result": "1", "ITEMS": SEED["countries"]})
route("mobile/faqlist")(lambda r: {"result": "1", "faq": SEED["faq"]})
route("mobile/about")(lambda r: html_page(SEED["about"]["title"], "<p>%s</p>%s" % (html.escape(SEED["about"]["text"]), app_links(r))))
route("mobile/help")(lambda r: html_page("Help", "".join("<h4>%s</h4><p>%s</p>" % (html.escape(f["title"]), html.escape(f["des"]))
                                                         for f in SEED["faq"]) + app_links(r)))
route("tasker/initial")(lambda r: {"result": "1", "run": "0"})


# ---- orders and cart ------------------------------------------------------------------------------------------------

def cart_owner(r):
    return r.uid if r.user else r.udid


@route("orders/updatecart")
def orders_updatecart(r):
    lines = parse_cart(r.p("cart"), keep=True)
    if lines is None or not cart_owner(r):
        return fail("The cart could not be read")
    DB["carts"][cart_owner(r)] = [{"pid": p["id"], "amount": str(a)} for p, a in lines]
    return {"result": "1"}


route("orders/synccart")(lambda r: {"result": "1", "ITEMS": DB["carts"].get(cart_owner(r), [])})


@route("orders/checkout", login=True)
def orders_checkout(r):
    lines = parse_cart(r.p("cart"))
    if lines is None:
        return fail("The cart could not be read")
    subtotal, shipping, taxes, total = totals(lines)
    return {"result": "1", "ITEMS": [{"pid": p["id"], "amount": str(a), "price": p["price"]} for p, a in lines],
            "subtotal": money(subtotal), "shipping": money(shipping), "taxes": money(taxes), "total": money(total)}


@route("orders/confirm", login=True)
def orders_confirm(r):
    lines = parse_cart(r.p("cart"))
    if not lines:
        return fail("Your cart is empty")
    address = DB["addresses"].get((r.uid, "S"), {})
    if any(not address.get(k) for k in REQUIRED_ADDRESS):
        return fail("Please complete your shipping address")
    subtotal, shipping, taxes, total = totals(lines)
    oid = next_id()
    trade_no = "PX%s%s" % (time.strftime("%Y%m%d%H%M%S"), oid)
    units = [{"id": "%s%02d" % (oid, n + 1), "pid": p["id"], "name": p["name"], "pic": p["pic"], "description": p["description"],
              "price": p["price"], "list_price": p["list_price"], "amount": str(a), "tno": trade_no} for n, (p, a) in enumerate(lines)]
    DB["orders"][oid] = {"id": oid, "uid": r.uid, "trade_no": trade_no, "created": now(), "paid": "", "status": "0",
                         "payment_mode": "", "courier_number": "", "units": units, "amount": str(sum(a for _, a in lines)),
                         "product_total": money(subtotal), "shipping_total": money(shipping), "taxes_total": money(taxes),
                         "price_total": money(total), "address": dict(address)}
    return {"result": "1", "oid": oid, "trade_no": trade_no}


@route("orders/my", login=True)
def orders_my(r):
    mine = sorted((o for o in DB["orders"].values() if o["uid"] == r.uid), key=lambda o: int(o["id"]), reverse=True)
    return paged(r, [order_out(r, o) for o in mine], SIZES["orders"])


@route("orders/orderdetail", login=True)
def orders_orderdetail(r):
    o = own_order(r)
    if not o:
        return fail("Order not found")
    status_list = (["Order placed: %s" % o["created"], "Payment: not paid yet"] if o["status"] == "0"
                   else ["Paid: %s" % o["paid"], "Shipping: being prepared"])
    out = order_out(r, o)
    out.update(result="1", amount_unit=out.pop("units"), faq=SEED["faq"], status_list=status_list)
    return out


# ---- payment --------------------------------------------------------------------------------------------------------

@route("payment/mode")
def payment_mode(r):
    modes = [dict(m) for m in SEED["pay_modes"]]
    card = DB["cards"].get(r.uid) if r.user else None
    for m in modes:
        if m["mode"] == "CC" and card:
            m["payment_info"] = {"card_no": card["last4"]}
    return modes


def card_error(r):
    number, card = r.p("cc_no"), DB["cards"].get(r.uid)
    if card and number == card["last4"]:
        return None
    if not re.fullmatch(r"[0-9]{4,}", number):
        return "Invalid credit card number"
    cvv, year, month = r.p("cc_cvv"), r.p("cc_exp_y"), r.p("cc_exp_m")
    if cvv and not re.fullmatch(r"[0-9]{3,4}", cvv):
        return "Invalid security code"
    if month and not (month.isdigit() and 1 <= int(month) <= 12) or year and not year.isdigit():
        return "Invalid expiry date"
    if year and month and (int(year) + (2000 if len(year) <= 2 else 0), int(month)) < time.localtime()[:2]:
        return "This card has expired"
    brand = next((b for b, rx in CARD_BRANDS if re.fullmatch(rx, number)), "other")
    DB["cards"][r.uid] = {"last4": number[-4:], "brand": brand}
    return None


@route("payment/submit", login=True)
def payment_submit(r):
    o, mode = own_order(r), r.p("mode")
    if not o:
        return fail("Order not found")
    if o["status"] != "0":
        return fail("This order is already paid")
    if mode not in ("CC", "PP", "CCW", "IAP"):
        return fail("Please choose a payment method")
    if mode == "CC" and (error := card_error(r)):
        return fail(error)
    o["payment_mode"] = mode
    DB["payments"].append({"oid": o["id"], "mode": mode, "trade_no": o["trade_no"], "state": "unpaid", "time": now()})
    if mode == "CC":
        return fail("The card was not charged: no card gateway is connected, so order %s stays unpaid" % o["id"])
    if mode == "PP":
        return {"result": "1", "oid": o["id"], "trade_no": o["trade_no"], "description": "Proxima order %s" % o["id"],
                "price_total": o["price_total"], "shipping_total": o["shipping_total"], "taxes_total": o["taxes_total"],
                "currency": SEED["paypal"]["currency"], "pid": SEED["paypal"]["pid"]}
    if mode == "CCW":
        return {"result": "1", "payment_page": "%s/app?controller=payment&action=page&oid=%s&trade_no=%s" % (r.base, o["id"], o["trade_no"])}
    return {"result": "1", "trade_no": o["trade_no"], "productvalue": "price" + o["price_total"]}


@route("payment/page")
def payment_page(r):
    o = DB["orders"].get(r.p("oid"))
    if not o or o["trade_no"] != r.p("trade_no"):
        return html_page("Payment", "<p>Order not found.</p>")
    state = "paid" if o["status"] != "0" else "not paid"
    return html_page("Payment", "<p>Order %s, total $%s.</p><p><b>Status: %s.</b></p><p>No card gateway is connected to this "
                     "server, so nothing is charged here.</p>" % (o["id"], o["price_total"], state))


@route("payment/callback")
def payment_callback(r):
    o = DB["orders"].get(r.p("oid"))
    if not o or o["trade_no"] != r.p("trade_no"):
        return fail("Unknown order")
    if o["status"] != "0":
        return {"result": "1", "msg": "Payment already recorded"}
    if r.p("mode") != "IAP" or not r.p("inapp_data_signature"):
        return fail("The purchase is not signed")
    try:
        purchase = json.loads(base64.b64decode(r.p("receipt").replace(" ", "+")))
    except ValueError:
        return fail("The receipt could not be read")
    if not isinstance(purchase, dict) or purchase.get("developerPayload") != "%s--influx--%s" % (o["trade_no"], o["id"]):
        return fail("The receipt does not belong to this order")
    if str(purchase.get("purchaseState", 0)) != "0" or not str(purchase.get("productId", "")).endswith("_price" + o["price_total"]):
        return fail("The purchase does not cover this order")
    o.update(status="1", paid=now(), payment_mode="IAP")
    DB["payments"].append({"oid": o["id"], "mode": "IAP", "trade_no": o["trade_no"], "state": "paid", "time": now(),
                           "signature": r.p("inapp_data_signature"), "purchase": purchase})
    return {"result": "1", "msg": "Payment received"}


# ---- message board, events, heat map ---------------------------------------------------------------------------------

def board(r):
    oid = r.p("oid")
    return None if oid and not own_order(r) else DB["messages"].setdefault((r.uid, oid), [])


@route("msgboard/getboard", login=True)
def msgboard_getboard(r):
    messages, size, i = board(r), SIZES["messages"], r.index()
    if messages is None:
        return fail("Order not found")
    end = len(messages) - (i - 1) * size
    items = messages[max(0, end - size):end] if end > 0 else []
    return {"result": "1", "next_index": str(i + 1), "ITEMS": [dict(m, avator=r.img(m["avator"])) for m in items]}


@route("msgboard/sendmsg", login=True)
def msgboard_sendmsg(r):
    messages, text = board(r), r.p("msg").strip()
    if messages is None:
        return fail("Order not found")
    if not text:
        return fail("Please write a message")
    messages.append({"id": next_id(), "oid": r.p("oid"), "msg": text, "type": "0", "nickname": r.user["nickname"],
                     "avator": r.user["avator"], "created": now()})
    return {"result": "1", "msg": "Message sent"}


@route("event/set")
def event_set(r):
    DB["events"].append({"time": now(), "uid": r.uid, "udid": r.udid, "event": r.p("event") or None, "id": r.p("id"), "name": r.p("name")})
    return {"result": "1"}


route("event/get", login=True)(lambda r: {"result": "1", "ITEMS": [e for e in DB["events"] if e["uid"] == r.uid]})


@route("heatmap/savedata")
def heatmap_savedata(r):
    try:
        merged = [(str(page["page"]), str(vp["view"].get("id") or ""), str(vp["view"].get("tag") or ""),
                   [{k: str(v) for k, v in point.items()} for point in vp.get("points") or []])
                  for page in json.loads(r.p("data") or "[]") for vp in page.get("touch_points") or []]
    except (ValueError, TypeError, KeyError, AttributeError):
        return fail("The touch data could not be read")
    for page, view_id, tag, points in merged:
        DB["heat"].setdefault(page, {}).setdefault((view_id, tag), []).extend(points)
    return {"result": "1"}


route("heatmap/getdata")(lambda r: [{"page": page, "touch_points": [{"view": {"tag": tag, "id": vid}, "points": pts}
                                                                    for (vid, tag), pts in views.items()]}
                                    for page, views in DB["heat"].items()])


# ---- basic server: API/Initial, IssueLog/Error, AdPush/Popup ----------------------------------------------------------

@route("API/Initial")
def api_initial(r):
    out, update = json.loads(json.dumps(SEED["initial"])), SEED.get("check_update")
    version = r.p("version_code")
    if update and version.isdigit() and int(version) < int(update["version_code"]):
        out["CheckUpdate"] = {"release_note": update["release_note"], "url": update["url"]}
    return out


@route("IssueLog/Error")
def issuelog_error(r):
    if not r.p("issue_name") or not r.p("message"):
        return fail("An issue needs a name and a message")
    DB["crashes"].append(dict({k: r.p(k) for k in ("issue_name", "issue_reason", "message", "uid", "udid", "model", "os",
                                                   "version_code", "version_name")}, time=now()))
    return {"result": "1"}


@route("AdPush/Popup")
def adpush_popup(r):
    ad = SEED.get("ad_popup")
    return {"img_url": r.img(ad["img"]), "url": link("FocusListActivity", ad["ids"])} if ad else {}


# ---- HTTP ------------------------------------------------------------------------------------------------------------

def form_params(content_type, body):
    if not content_type.startswith("multipart/form-data"):
        return parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True)
    message = email.parser.BytesParser().parsebytes(b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    return [(part.get_param("name", header="content-disposition"), (part.get_payload(decode=True) or b"").decode("utf-8", "replace"))
            for part in message.get_payload() if part.get_param("name", header="content-disposition")]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        pairs = parse_qsl(url.query, keep_blank_values=True)
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            pairs += form_params(self.headers.get("Content-Type", ""), self.rfile.read(length))
        params = {}
        for key, value in pairs:  # the first value wins: a call's own params come before the app-info ones (country)
            params.setdefault(key, value)
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address
        if url.path.startswith("/static/") and url.path[8:] in IMAGES:
            return self.reply("image/png", IMAGES[url.path[8:]])
        answer = fail("Not found")
        if url.path in ("/app", "/basic"):
            with LOCK:
                r = Req(params, host)
                fn, login = ROUTES.get("%s/%s" % (r.p("controller"), r.p("action")), (None, False))
                answer = fail("Unknown action") if not fn else NEED_LOGIN if login and not r.user else fn(r)
        if isinstance(answer, tuple):
            return self.reply(answer[0] + "; charset=utf-8", answer[1].encode("utf-8"))
        self.reply("application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False).encode("utf-8"))

    do_POST = do_GET

    def reply(self, content_type, body):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description="Replacement backend server for the app")
    parser.add_argument("--port", type=int, default=18080)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("Replacement server ready on http://127.0.0.1:%d (/app, /basic, /static/)" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

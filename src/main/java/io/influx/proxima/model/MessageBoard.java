package io.influx.proxima.model;

import org.json.JSONObject;

/**
 * One message-board message. type "1" is a reply from the shop's staff, anything else a message
 * from the user. Messages sort oldest first: by created ("yyyy-MM-dd HH:mm:ss"), then by id.
 */
public class MessageBoard implements Comparable<MessageBoard> {

    private String id;
    private String msg;
    private String type;
    private String nickname;
    private String avator;
    private String created;

    /**
     * jsonObject must not be null. A missing key leaves its field null.
     */
    public MessageBoard(JSONObject jsonObject) {
        if (jsonObject.has("id")) {
            id = jsonObject.optString("id");
        }
        if (jsonObject.has("msg")) {
            msg = jsonObject.optString("msg");
        }
        if (jsonObject.has("type")) {
            type = jsonObject.optString("type");
        }
        if (jsonObject.has("nickname")) {
            nickname = jsonObject.optString("nickname");
        }
        if (jsonObject.has("avator")) {
            avator = jsonObject.optString("avator");
        }
        if (jsonObject.has("created")) {
            created = jsonObject.optString("created");
        }
    }

    @Override
    public int compareTo(MessageBoard another) {
        int byTime = text(created).compareTo(text(another.created));
        if (byTime != 0) {
            return byTime;
        }
        // Numeric ids: a shorter id is a smaller number.
        String a = text(id);
        String b = text(another.id);
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public boolean isStaff() {
        return "1".equals(type);
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvator() {
        return avator;
    }

    public String getCreated() {
        return created;
    }
}

/*
 * Stand-in (test and start-command code, not part of the app): the sync service (code=prgsync),
 * written from the app's client (sync/MySync: the requests it sends, how it reads the answers).
 * It keeps everything in memory:
 *   - accounts by e-mail; the first CONNECT of an e-mail opens the account with its (encrypted) pw,
 *     later ones must send the same pw or get "Incorrect password";
 *   - device ids per account (a device sending 0, or an id the account never gave, gets a new one);
 *   - an up-id counter per account: each CONNECT opens a session with server_up_id = counter + 1;
 *   - rows by (short table, unique key) with their column literals exactly as uploaded, the up id
 *     and device of the upload, and a deleted mark (DELETE_UPLOAD);
 *   - DOWNLOAD sends the rows with an up id above the device's dev_up_id, in the order of the
 *     session's all_short_table_names and then by unique key, PAGE_ROWS at a time with
 *     <mustcontinue/>, resuming after last_short_table_name / last_table_unique_code; rows the
 *     device uploaded in this very session are not sent back;
 *   - dev_up_id=-3 at CONNECT wipes the account's rows and answers <dev_up_id> with the new
 *     server_up_id, so the device takes its rows as sent and the account stays empty.
 * It registers nothing and answers no other code.
 */
package com.torvinia.dehu.standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInSyncService implements StandInServer.CodeHandler {

    /** Rows sent in one DOWNLOAD answer. */
    public static final int PAGE_ROWS = 3;

    /** One synced row. */
    static final class Row {
        final String shortTable;
        final String unique;
        /** Column name to SQL literal, as uploaded. */
        final Map<String, String> columns = new LinkedHashMap<>();
        long upId;
        int devId;
        boolean deleted;

        Row(String shortTable, String unique) {
            this.shortTable = shortTable;
            this.unique = unique;
        }
    }

    static final class Account {
        final String pw;
        final String emailRandom;
        int lastDevId;
        long upCounter;
        final Map<String, Row> rows = new HashMap<>();

        Account(String pw, String emailRandom) {
            this.pw = pw;
            this.emailRandom = emailRandom;
        }
    }

    static final class Session {
        final Account account;
        final int devId;
        final long devUpId;
        final long serverUpId;
        final List<String> tables;

        Session(Account account, int devId, long devUpId, long serverUpId, List<String> tables) {
            this.account = account;
            this.devId = devId;
            this.devUpId = devUpId;
            this.serverUpId = serverUpId;
            this.tables = tables;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request r) {
        String op = r.param("operation");
        if ("CONNECT".equals(op)) {
            return connect(r);
        }
        Session s = sessions.get(r.param("server_up_id_random"));
        if (s == null || !String.valueOf(s.serverUpId).equals(r.param("server_up_id"))) {
            return reply(error("Unknown session"));
        }
        if ("UPLOAD".equals(op) || "DELETE_UPLOAD".equals(op)) {
            for (String rowXml : rows(r.param("xml_data"))) {
                store(s, rowXml, "DELETE_UPLOAD".equals(op));
            }
            return reply("<ok/>");
        }
        if ("DOWNLOAD".equals(op)) {
            return download(s, r.param("last_short_table_name"), r.param("last_table_unique_code"));
        }
        return reply(error("Unknown operation: " + op));
    }

    /** The non-deleted rows of an e-mail's account by short table (empty for an unknown e-mail). */
    public synchronized Map<String, Integer> rowCounts(String email) {
        Map<String, Integer> out = new HashMap<>();
        Account a = accounts.get(email == null ? "" : email.toLowerCase());
        if (a != null) {
            for (Row row : a.rows.values()) {
                if (!row.deleted) out.merge(row.shortTable, 1, Integer::sum);
            }
        }
        return out;
    }

    private StandInServer.Response connect(StandInServer.Request r) {
        String email = r.param("email") == null ? "" : r.param("email").trim().toLowerCase();
        String pw = r.param("pw") == null ? "" : r.param("pw");
        if (email.isEmpty()) {
            return reply(error("Missing e-mail"));
        }
        Account a = accounts.get(email);
        if (a == null) {
            a = new Account(pw, token());
            accounts.put(email, a);
        } else if (!a.pw.equals(pw)) {
            return reply(error("Incorrect password"));
        }
        int devId = parseInt(r.param("dev_id"));
        boolean newDevice = devId <= 0 || devId > a.lastDevId;
        if (newDevice) {
            devId = ++a.lastDevId;
        }
        long devUpId = parseLong(r.param("dev_up_id"));
        List<String> tables = Arrays.asList((r.param("all_short_table_names") == null ? ""
                : r.param("all_short_table_names")).split("\\|"));
        long serverUpId = ++a.upCounter;
        boolean wiped = devUpId == -3;
        if (wiped) {
            a.rows.clear();
            devUpId = serverUpId;
        }
        String session = token();
        sessions.put(session, new Session(a, devId, devUpId, serverUpId, tables));

        StringBuilder sb = new StringBuilder();
        sb.append("<dev_id>").append(devId).append("</dev_id>\n");
        sb.append("<server_up_id>").append(serverUpId).append("</server_up_id>\n");
        sb.append("<server_up_id_random>").append(session).append("</server_up_id_random>\n");
        if (wiped) {
            sb.append("<dev_up_id>").append(devUpId).append("</dev_up_id>\n");
        }
        sb.append("<email_random>").append(a.emailRandom).append("</email_random>\n");
        int total = 0;
        for (String table : tables) {
            int count = 0;
            for (Row row : a.rows.values()) {
                if (!row.deleted && row.shortTable.equals(table)) count++;
            }
            total += count;
            sb.append("<tablecount short_table=\"").append(table).append("\" count=\"").append(count).append("\"/>\n");
        }
        if (newDevice && total > 0) {
            sb.append("<ask_for_delete/>\n");
        }
        return reply(sb.toString());
    }

    /** The row XMLs of an xml_data parameter: '.' back to '+', Base64, split at '|', each Base64. */
    private static List<String> rows(String xmlData) {
        List<String> out = new ArrayList<>();
        if (xmlData == null || xmlData.isEmpty()) return out;
        String all = unbase64(xmlData.replace('.', '+'));
        for (String part : all.split("\\|")) {
            if (!part.isEmpty()) out.add(unbase64(part));
        }
        return out;
    }

    /** Stores one uploaded row (or marks it deleted) with the session's up id. */
    private void store(Session s, String xml, boolean delete) {
        String shortTable = between(xml, "<short_table>", "</short_table>");
        String unique = between(xml, "<unique>", "</unique>");
        if (shortTable == null || unique == null) return;
        String key = shortTable + "\n" + unique;
        Row row = s.account.rows.get(key);
        if (delete) {
            if (row == null) return;          // never stored: no device has it from here
            row.deleted = true;
        } else {
            if (row == null) {
                row = new Row(shortTable, unique);
                s.account.rows.put(key, row);
            }
            row.deleted = false;
            row.columns.clear();
            int pos = 0;
            while ((pos = xml.indexOf("<c n=\"", pos)) != -1) {
                int nameEnd = xml.indexOf("\">", pos);
                String name = xml.substring(pos + 6, nameEnd);
                int valueStart = nameEnd + 2;
                String value;
                if (xml.startsWith("<![CDATA[", valueStart)) {
                    int end = xml.indexOf("]]>", valueStart);
                    value = xml.substring(valueStart + 9, end);
                    pos = xml.indexOf("</c>", end) + 4;
                } else {
                    int end = xml.indexOf("</c>", valueStart);
                    value = xml.substring(valueStart, end);
                    pos = end + 4;
                }
                row.columns.put(name, value);
            }
        }
        row.upId = s.serverUpId;
        row.devId = s.devId;
    }

    private StandInServer.Response download(Session s, String lastTable, String lastUnique) {
        List<Row> due = new ArrayList<>();
        for (Row row : s.account.rows.values()) {
            if (row.upId <= s.devUpId || !s.tables.contains(row.shortTable)) continue;
            if (row.upId == s.serverUpId && row.devId == s.devId) continue;   // just uploaded by it
            due.add(row);
        }
        due.sort((x, y) -> {
            int t = Integer.compare(s.tables.indexOf(x.shortTable), s.tables.indexOf(y.shortTable));
            return t != 0 ? t : x.unique.compareTo(y.unique);
        });
        int from = 0;
        if (lastTable != null && lastUnique != null && !lastUnique.isEmpty()) {
            int lastIndex = s.tables.indexOf(lastTable);
            while (from < due.size()) {
                Row row = due.get(from);
                int t = Integer.compare(s.tables.indexOf(row.shortTable), lastIndex);
                if (t > 0 || (t == 0 && row.unique.compareTo(lastUnique) > 0)) break;
                from++;
            }
        }
        StringBuilder sb = new StringBuilder();
        int to = Math.min(due.size(), from + PAGE_ROWS);
        for (Row row : due.subList(from, to)) {
            StringBuilder x = new StringBuilder();
            for (Map.Entry<String, String> c : row.columns.entrySet()) {
                String v = c.getValue();
                boolean cdata = v.matches("(?s).*[<>&\n\r\"].*");
                x.append("<c n=\"").append(c.getKey()).append("\">")
                        .append(cdata ? "<![CDATA[" + v + "]]>" : v).append("</c>\n");
            }
            x.append("<short_table>").append(row.shortTable).append("</short_table>\n");
            x.append("<unique>").append(row.unique).append("</unique>");
            sb.append(row.deleted ? "<xml_data del=\"Y\">" : "<xml_data>")
                    .append(Base64.getEncoder().encodeToString(x.toString().getBytes(StandardCharsets.UTF_8)))
                    .append("</xml_data>\n");
        }
        if (to < due.size()) {
            sb.append("<mustcontinue/>\n");
        }
        return reply(sb.toString());
    }

    private static StandInServer.Response reply(String body) {
        return StandInServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<source>\n" + body + "</source>\n");
    }

    private static String error(String text) {
        return "<error error=\"" + text + "\"/>\n";
    }

    private String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String between(String s, String start, String end) {
        int a = s.indexOf(start);
        int b = a < 0 ? -1 : s.indexOf(end, a + start.length());
        return b < 0 ? null : s.substring(a + start.length(), b);
    }

    private static String unbase64(String s) {
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

// Stand-in for the app's server (see StandInServer): an account's tip list. After sign-in the
// server tells the account where its tip list is (ordinary_account_info_res, item 3: the list's
// 8-byte time stamp, then its address); the app's TipListDownloader fetches that file into
// tips/0/tips.xml, which RosterXmlReader.readTipList reads: <Tips> with one
// <Tip name timestamp url tip_tpl_type/> per tip template the data file lists under the account's
// "tips" (tip_tpl_type 0 or 1, the two kinds of tip form). It also serves each tip's template
// (the form the tip screen fills: the data file's tip_forms form of its type) and keeps the report
// file a sent tip uploads.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

final class TipLists {
    /** Where HttpFront serves an account's list: PATH + account. */
    static final String PATH = "/api/tips/list/";
    /** Where HttpFront serves the list's templates: TEMPLATE + account + "/" + the tip's place (from 1). */
    static final String TEMPLATE = "/api/tips/template/";
    /** Where a sent tip's report file goes (the address the tip's send answer names): UPLOAD?id=message id. */
    static final String UPLOAD = "/api/tips/report";

    private TipLists() {
    }

    /** The account info reply's item 3: the tip list's time stamp and address. */
    static byte[] listItem(Store.Account a) {
        byte[] url = ("https://http-" + StandInServer.ADDRESS + PATH + a.account).getBytes(StandardCharsets.UTF_8);
        byte[] item = new byte[8 + url.length];
        System.arraycopy(Tlv.le(timestamp(a.tips), 8), 0, item, 0, 8);
        System.arraycopy(url, 0, item, 8, url.length);
        return item;
    }

    /** The list changes whenever a template does: its stamp is the newest template's. */
    static long timestamp(JSONArray tips) {
        long newest = 0;
        for (int i = 0; i < tips.length(); i++) {
            newest = Math.max(newest, tips.optJSONObject(i).optLong("timestamp"));
        }
        return newest;
    }

    /** The account's tip list file, or null for an account the store does not hold. */
    static byte[] file(Store store, String account) throws Exception {
        JSONArray tips;
        synchronized (store) {
            Store.Account a = store.accounts.get(account);
            if (a == null) {
                return null;
            }
            tips = new JSONArray(a.tips.toString());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        xml.writeStartDocument("UTF-8", "1.0");
        xml.writeStartElement("Tips");
        for (int i = 0; i < tips.length(); i++) {
            JSONObject t = tips.getJSONObject(i);
            xml.writeEmptyElement("Tip");
            xml.writeAttribute("name", t.getString("name"));
            xml.writeAttribute("timestamp", "" + t.optLong("timestamp"));
            xml.writeAttribute("url", "https://http-" + StandInServer.ADDRESS + TEMPLATE + account + "/" + (i + 1));
            xml.writeAttribute("tip_tpl_type", "" + t.optInt("tip_tpl_type"));
        }
        xml.writeEndElement();
        xml.writeEndDocument();
        xml.close();
        return out.toByteArray();
    }

    /**
     * A tip's template: the data file's tip form of the tip's tip_tpl_type (the tip-template XML the
     * app's tip file parser reads); null for an unknown account, place or type.
     */
    static byte[] template(Store store, String accountAndPlace) throws Exception {
        String[] parts = accountAndPlace.split("/");
        synchronized (store) {
            Store.Account a = parts.length == 2 ? store.accounts.get(parts[0]) : null;
            int place = parts.length == 2 && parts[1].matches("[0-9]+") ? Integer.parseInt(parts[1]) : 0;
            if (a == null || place < 1 || place > a.tips.length()) {
                return null;
            }
            int type = a.tips.getJSONObject(place - 1).optInt("tip_tpl_type");
            for (int i = 0; i < store.tipForms.length(); i++) {
                if (store.tipForms.getJSONObject(i).optInt("tip_tpl_type") == type) {
                    return store.tipForms.getJSONObject(i).getString("form").getBytes(StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** A sent tip's report file (or a sent video's, picture's or file's file) uploaded to UPLOAD?id=: kept with its message; result 1 once kept. */
    static JSONObject upload(Store store, String query, byte[] body) throws Exception {
        long id = 0;
        for (String pair : query.split("&")) {
            if (pair.startsWith("id=") && pair.substring(3).matches("[0-9]+")) {
                id = Long.parseLong(pair.substring(3));
            }
        }
        synchronized (store) {
            Store.Message m = store.message(id);
            if (m == null || (m.type != 18 && (m.type < 3 || m.type > 5)) || body.length == 0) {
                return new JSONObject().put("result", 0);
            }
            m.file = body;
        }
        return new JSONObject().put("result", 1);
    }
}

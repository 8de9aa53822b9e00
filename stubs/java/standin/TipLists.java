// Stand-in for the app's server (see StandInServer): an account's tip list. After sign-in the
// server tells the account where its tip list is (ordinary_account_info_res, item 3: the list's
// 8-byte time stamp, then its address); the app's TipListDownloader fetches that file into
// tips/0/tips.xml, which RosterXmlReader.readTipList reads: <Tips> with one
// <Tip name timestamp url tip_tpl_type/> per tip template the data file lists under the account's
// "tips" (tip_tpl_type 0 or 1, the two kinds of tip form).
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

    private TipLists() {
    }

    /** The account info reply's items: the result (1) and the tip list's time stamp and address (3). */
    static byte[] accountInfo(Store.Account a) {
        byte[] url = ("https://http-" + StandInServer.ADDRESS + PATH + a.account).getBytes(StandardCharsets.UTF_8);
        byte[] item = new byte[8 + url.length];
        System.arraycopy(Tlv.le(timestamp(a.tips), 8), 0, item, 0, 8);
        System.arraycopy(url, 0, item, 8, url.length);
        return new Tlv().add(1, new byte[]{1}).add(3, item).bytes();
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
            xml.writeAttribute("url", "https://http-" + StandInServer.ADDRESS + "/api/tips/template/" + account + "/" + (i + 1));
            xml.writeAttribute("tip_tpl_type", "" + t.optInt("tip_tpl_type"));
        }
        xml.writeEndElement();
        xml.writeEndDocument();
        xml.close();
        return out.toByteArray();
    }
}

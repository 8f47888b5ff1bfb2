/*
 * Parses a venue service's JSON responses into bills, tables, waiter calls and orders, validates
 * pairing links and codes, and builds a ScaledDensity from a context. parseTables is the top-level
 * snapshot parser and delegates to parseCalls and parseOrders, while parseBill parses a single
 * bill. All four walk their arrays through toJsonObjectList and read optional text through
 * optNonEmptyString. parseTables, parseBill and parsePairing return null on failure, whereas
 * parseCalls and parseOrders let JSONException reach their caller.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VenueJsonParser {
  /**
   * Uses the display density and the configured font scale, with the converter that the lookup
   * returns for that scale, or a linear converter when the lookup returns null.
   */
  public static final ScaledDensity createDensity(Context context) {
    FontScaleConverter converter;
    float f = context.getResources().getConfiguration().fontScale;
    return new ScaledDensity(
        context.getResources().getDisplayMetrics().density,
        f,
        (converter = FontScaleConverters.forScale(f)) == null ? new LinearFontScaleConverter(f) : converter);
  }

  public static final String normalizeCode(String input) {
    char[] rid = {'-'};
    // Locale.ROOT keeps uppercasing independent of the device locale. For example, "abcd-efgh 23"
    // becomes ABCDEFGH23 and is accepted.
    String upperCase = input.toUpperCase(Locale.ROOT);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < upperCase.length(); i++) {
      char charAt = upperCase.charAt(i);
      boolean z = true;
      int i2 = 0;
      // The inner loop checks membership in the one-character rid array, so z stays true only for
      // a hyphen; hyphens and whitespace are dropped.
      while (true) {
        if (i2 >= 1) {
          z = false;
          break;
        }
        if (charAt == rid[i2]) {
          break;
        }
        i2++;
      }
      if (!z && !Chars.isWhitespace(charAt)) {
        sb.append(charAt);
      }
    }
    String sb2 = sb.toString();
    // Only exactly 10 remaining characters, each drawn from an alphabet that omits I, L, O, 0 and
    // 1, are returned; any other length, or any other character, gives null.
    if (sb2.length() == 10) {
      int i3 = 0;
      while (true) {
        if (i3 >= sb2.length()) {
          return sb2;
        }
        if (!Strings.containsChar("ABCDEFGHJKMNPQRSTUVWXYZ23456789", sb2.charAt(i3))) {
          break;
        }
        i3++;
      }
    }
    return null;
  }

  public static final String normalizeServerUrl(String input) {
    char[] rid = {'/'};
    CharSequence s = Strings.trim(input).toString();
    int length = s.length() - 1;
    // Scanning from the end, the loop stops at the first character that is not a slash and keeps
    // everything up to it; input made only of slashes becomes empty and yields null.
    while (true) {
      if (length < 0) {
        s = "";
        break;
      }
      char charAt = s.charAt(length);
      boolean z = false;
      int i = 0;
      while (true) {
        if (i >= 1) {
          break;
        }
        if (charAt != rid[i]) {
          i++;
        } else {
          z = true;
          break;
        }
      }
      if (!z) {
        s = s.subSequence(0, length + 1);
        break;
      }
      length--;
    }
    String obj = s.toString();
    if (obj.length() == 0) {
      return null;
    }
    if (!obj.startsWith("https://") && !obj.startsWith("http://")) {
      obj = "https://".concat(obj);
    }
    Uri parse;
    try {
      parse = Uri.parse(obj);
    } catch (Throwable e) {
      return null;
    }
    String host = parse.getHost();
    return host == null || Strings.isBlank(host) || !(parse.getPath() == null || parse.getPath().length() == 0) ? null : obj;
  }

  /**
   * Returns the shared empty list for a null array; otherwise it returns each element as a
   * JSONObject, in order. A non-object element throws JSONException, which is rethrown through
   * sneakyThrow so the method does not need to declare it.
   */
  public static final List toJsonObjectList(JSONArray jSONArray) {
    try {
      if (jSONArray == null) {
        return EmptyItems.instance;
      }
      IndexRange range = Ranges.until(0, jSONArray.length());
      ArrayList arrayList = new ArrayList(Iterables.sizeOrDefault(range));
      Iterator iterator = range.iterator();
      while (true) {
        IndexIterator it = (IndexIterator) iterator;
        if (!it.hasMore) {
          return arrayList;
        }
        arrayList.add(jSONArray.getJSONObject(it.nextInt()));
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Expects the bill under a top-level "bill" key. id is required, status and tableName default to
   * empty strings, lines may be absent, and a missing totals object gives gross 0. Any failure
   * returns null, because bill is assigned only after everything has parsed.
   */
  public static final Bill parseBill(String text) {
    Bill bill = null;
    try {
      JSONObject jSONObject = new JSONObject(text).getJSONObject("bill");
      int id = jSONObject.getInt("id");
      String status = jSONObject.optString("status");
      status.getClass();
      String tableName = jSONObject.optString("tableName");
      tableName.getClass();
      String waiterName = optNonEmptyString(jSONObject, "waiterName");
      Iterable<JSONObject> jsonObjectList = toJsonObjectList(jSONObject.optJSONArray("lines"));
      ArrayList arrayList = new ArrayList(Iterables.sizeOrDefault(jsonObjectList));
      for (JSONObject jSONObject2 : jsonObjectList) {
        int lineId = jSONObject2.getInt("id");
        String name = jSONObject2.getString("name");
        name.getClass();
        // Each line needs id and name; price defaults to 0, qty to 1, ready and delivered to 0,
        // and an empty or null note becomes null.
        arrayList.add(new BillLine(lineId, name, jSONObject2.optLong("priceMinor"), jSONObject2.optInt("qty", 1), jSONObject2.optInt("ready"), jSONObject2.optInt("delivered"), optNonEmptyString(jSONObject2, "note")));
      }
      JSONObject totals = jSONObject.optJSONObject("totals");
      bill = new Bill(id, status, tableName, waiterName, arrayList, totals != null ? totals.optLong("gross") : 0L);
      return bill;
    } catch (Throwable unused) {
      return bill;
    }
  }

  /**
   * A null array gives an empty list. Each call needs id, tableId and tableName; a missing or
   * JSON-null waiterStaffId becomes a null Integer, status defaults to "open", and createdAt
   * defaults to an empty string.
   */
  public static final ArrayList parseCalls(JSONArray jSONArray) throws JSONException {
    Iterable<JSONObject> jsonObjectList = toJsonObjectList(jSONArray);
    ArrayList arrayList = new ArrayList(Iterables.sizeOrDefault(jsonObjectList));
    for (JSONObject jSONObject : jsonObjectList) {
      int id = jSONObject.getInt("id");
      int tableId = jSONObject.getInt("tableId");
      String tableName = jSONObject.getString("tableName");
      tableName.getClass();
      arrayList.add(new WaiterCall(id, tableId, tableName, jSONObject.isNull("waiterStaffId") ? null : Integer.valueOf(jSONObject.optInt("waiterStaffId")), jSONObject.optString("status", "open"), jSONObject.optString("createdAt"), optNonEmptyString(jSONObject, "answeredBy")));
    }
    return arrayList;
  }

  /**
   * Requires a top-level tables array. Each table needs id and name, seats defaults to 0, and an
   * optional bill becomes a summary of its id, waiter name, pending, ready and gross. A
   * JSONException from any table, call or order drops the whole snapshot and returns null.
   */
  public static final VenueSnapshot parseTables(String text) {
    TableBillSummary summary;
    VenueSnapshot snapshot = null;
    try {
      JSONObject jSONObject = new JSONObject(text);
      Iterable<JSONObject> jsonObjectList = toJsonObjectList(jSONObject.getJSONArray("tables"));
      ArrayList arrayList = new ArrayList(Iterables.sizeOrDefault(jsonObjectList));
      for (JSONObject jSONObject2 : jsonObjectList) {
        JSONObject bill = jSONObject2.optJSONObject("bill");
        int id = jSONObject2.getInt("id");
        String name = jSONObject2.getString("name");
        name.getClass();
        int seats = jSONObject2.optInt("seats");
        if (bill != null) {
          summary = new TableBillSummary(bill.getInt("id"), optNonEmptyString(bill, "waiterName"), bill.optInt("pending"), bill.optInt("ready"), bill.optLong("gross"));
        } else {
          summary = null;
        }
        arrayList.add(new VenueTable(id, name, seats, summary));
      }
      snapshot = new VenueSnapshot(arrayList, parseCalls(jSONObject.optJSONArray("calls")), parseOrders(jSONObject.optJSONArray("orders")));
      return snapshot;
    } catch (Throwable unused) {
      return snapshot;
    }
  }

  /**
   * Each order needs id, tableId and tableName, with waiterStaffId handled as in parseCalls; order
   * lines need no fields, with name defaulting to empty, qty to 1, price to 0 and an empty note to
   * null.
   */
  public static final ArrayList parseOrders(JSONArray jSONArray) throws JSONException {
    Iterable<JSONObject> jsonObjectList = toJsonObjectList(jSONArray);
    ArrayList arrayList = new ArrayList(Iterables.sizeOrDefault(jsonObjectList));
    for (JSONObject jSONObject : jsonObjectList) {
      int id = jSONObject.getInt("id");
      int tableId = jSONObject.getInt("tableId");
      String tableName = jSONObject.getString("tableName");
      tableName.getClass();
      Integer waiterStaffId = jSONObject.isNull("waiterStaffId") ? null : Integer.valueOf(jSONObject.optInt("waiterStaffId"));
      Iterable<JSONObject> jsonObjectList2 = toJsonObjectList(jSONObject.optJSONArray("lines"));
      ArrayList arrayList2 = new ArrayList(Iterables.sizeOrDefault(jsonObjectList2));
      for (JSONObject jSONObject2 : jsonObjectList2) {
        String name = jSONObject2.optString("name");
        name.getClass();
        arrayList2.add(new OrderLine(name, jSONObject2.optInt("qty", 1), jSONObject2.optLong("priceMinor"), optNonEmptyString(jSONObject2, "note")));
      }
      arrayList.add(new Order(id, tableId, tableName, waiterStaffId, arrayList2));
    }
    return arrayList;
  }

  /**
   * Accepts only a trimmed URI with the expected custom scheme and the host "pair" whose server
   * and code query parameters both normalize; any missing or invalid part returns null.
   * getQueryParameter decodes percent-escapes, so the normalizers see decoded text.
   */
  public static final PairingInfo parsePairing(String text) {
    Uri parse;
    try {
      parse = Uri.parse(Strings.trim(text).toString());
    } catch (Throwable e) {
      return null;
    }
    if (!Equality.areEqual(parse.getScheme(), "devquake-venue") || !Equality.areEqual(parse.getHost(), "pair")) {
      return null;
    }
    String queryParameter = parse.getQueryParameter("server");
    if (queryParameter == null) {
      return null;
    }
    String normalizeServerUrl = normalizeServerUrl(queryParameter);
    if (normalizeServerUrl == null) {
      return null;
    }
    String queryParameter2 = parse.getQueryParameter("code");
    if (queryParameter2 == null) {
      return null;
    }
    String normalizeCode = normalizeCode(queryParameter2);
    if (normalizeCode == null) {
      return null;
    }
    return new PairingInfo(normalizeServerUrl, normalizeCode);
  }

  /**
   * Returns null for a missing key, for JSON null and for an empty string. isNull is checked first
   * because optString would turn JSON null into the text "null".
   */
  public static final String optNonEmptyString(JSONObject jSONObject, String str) {
    if (!jSONObject.isNull(str)) {
      String optString = jSONObject.optString(str);
      optString.getClass();
      if (optString.length() > 0) {
        return optString;
      }
    }
    return null;
  }

  /**
   * A null array gives the shared empty list. Unlike toJsonObjectList, this declares JSONException
   * and throws it directly, and getString turns non-string values such as numbers into text.
   */
  public static final List toStringList(JSONArray jSONArray) throws JSONException {
    if (jSONArray == null) {
      return EmptyItems.instance;
    }
    IndexRange range = Ranges.until(0, jSONArray.length());
    ArrayList arrayList = new ArrayList(Iterables.sizeOrDefault(range));
    Iterator iterator = range.iterator();
    while (true) {
      IndexIterator it = (IndexIterator) iterator;
      if (!it.hasMore) {
        return arrayList;
      }
      arrayList.add(jSONArray.getString(it.nextInt()));
    }
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown unchanged;
    // callers write throw sneakyThrow(e) only for control flow, and no value is ever returned.
    throw (T) thrown;
  }
}

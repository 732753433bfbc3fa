package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The store's account side for the signed-in user (the SSOSESSION cookie): watch list, ratings,
 * purchases and rentals, the purchase list, devices, and the feedback page. Each user's state is
 * kept in memory. Billing answers unpaid (5028) unless a test's own call set the user paid.
 */
public class Account {

	/** A rental can be started within this many days of renting it. */
	static final int RENTAL_DAYS = 30;
	/** A portable device can be deauthorized this many days after it was added. */
	static final int DEVICE_LOCK_DAYS = 90;
	static final int MAX_DEVICES = 5;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	static class Purchase {
		String contentId, productId, type, format, price, date, expiry, transId, mediaId;
	}

	static class Device {
		String id, description, type, location, expiry;
		boolean portable;
	}

	private final LocalServer server;
	private final Map<String, Map<String, LocalDateTime>> watch = new HashMap<String, Map<String, LocalDateTime>>();
	private final Map<String, Map<String, Integer>> ratings = new HashMap<String, Map<String, Integer>>();
	private final Map<String, List<Purchase>> purchases = new HashMap<String, List<Purchase>>();
	private final Map<String, List<Device>> devices = new HashMap<String, List<Device>>();
	private final Set<String> paid = new HashSet<String>();
	private final List<String> feedback = new ArrayList<String>();
	private int transactions;

	Account(LocalServer server) {
		this.server = server;
		server.event("GETWATCHLIST", this::watchList);
		server.event("ADDTOWATCHLIST", this::addToWatchList);
		server.event("REMOVEFROMWATCHLIST", this::removeFromWatchList);
		server.event("GETUSERRATINGS", this::ratings);
		server.event("SETUSERRATINGS", this::rate);
		server.event("PURCHASE", this::purchase);
		server.event("GETPURCHASEDTITLES", this::purchasedTitles);
		server.event("GETALLDEVICES", this::devices);
		server.event("ADDDEVICE", this::addDevice);
		server.event("DEACTIVEDEVICE", this::removeDevice);
		server.event("UPDATEDEVICE", this::updateDevice);
		server.page("/remote/fotg.aspx", this::feedback);
	}

	/** Forgets every user's state and the feedback received. */
	synchronized void reset() {
		watch.clear();
		ratings.clear();
		purchases.clear();
		devices.clear();
		paid.clear();
		feedback.clear();
	}

	/** For tests only: whether the user's purchases are paid for. */
	public synchronized void setPaid(String user, boolean isPaid) {
		if (isPaid)
			paid.add(user);
		else
			paid.remove(user);
	}

	/** The feedback documents received, oldest first. */
	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static Reply result(int code, String message) {
		return Reply.xml(new Out().open("MSVAppResponse").result(code, message).close("MSVAppResponse"));
	}

	static Reply notSignedIn() {
		return result(307, "User is not registered.");
	}

	private static <V> V of(Map<String, V> map, String user, V empty) {
		if (!map.containsKey(user))
			map.put(user, empty);
		return map.get(user);
	}

	// Watch list

	synchronized Reply watchList(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return notSignedIn();
		final Map<String, LocalDateTime> list = of(watch, user, new LinkedHashMap<String, LocalDateTime>());
		List<Element> items = new ArrayList<Element>();
		for (String id : list.keySet())
			if (server.data.product(id) != null && Store.matches(call, server.data.product(id)))
				items.add(server.data.product(id));
		if (call.text("sortColumn").contains("create")) {
			Comparator<Element> by = Comparator.comparing(p -> list.get(Data.field(p, "contentItemID")));
			Collections.sort(items, call.text("sortOrderType").equalsIgnoreCase("DESC") ? by.reversed() : by);
		} else
			Store.sort(call, items);
		Out out = new Out().open("MSVAppResponse").result(0, "").leaf("strTotalCount", items.size());
		// A watch list item's dtmCreateDate is the day it was added to the list.
		for (Element p : items)
			Store.product(out, "WatchListDetails", p, "dtmCreateDate", list.get(Data.field(p, "contentItemID")).format(TIME));
		return Reply.xml(out.close("MSVAppResponse"));
	}

	synchronized Reply addToWatchList(Call call) throws Exception {
		String user = call.user(), id = call.text("contentItemID");
		if (user == null)
			return notSignedIn();
		if (server.data.product(id) == null)
			return result(4017, "Content not found");
		Map<String, LocalDateTime> list = of(watch, user, new LinkedHashMap<String, LocalDateTime>());
		if (!list.containsKey(id))
			list.put(id, LocalDateTime.now().withNano(0));
		return result(0, "");
	}

	synchronized Reply removeFromWatchList(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return notSignedIn();
		NodeList ids = call.xml().getElementsByTagName("contentItemID");
		for (int i = 0; i < ids.getLength(); i++)
			of(watch, user, new LinkedHashMap<String, LocalDateTime>()).remove(ids.item(i).getTextContent().trim());
		return result(0, "");
	}

	// Ratings: whole stars, 1 to 5; 0 takes a rating back.

	synchronized Reply ratings(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return notSignedIn();
		Out out = new Out().open("MSVAppResponse").result(0, "");
		Map<String, Integer> mine = of(ratings, user, new LinkedHashMap<String, Integer>());
		if (!mine.isEmpty()) {
			out.open("userRatings");
			for (Map.Entry<String, Integer> r : mine.entrySet())
				out.open("userRating").leaf("contentItemID", r.getKey()).leaf("strRating", r.getValue()).close("userRating");
			out.close("userRatings");
		}
		return Reply.xml(out.close("MSVAppResponse"));
	}

	synchronized Reply rate(Call call) throws Exception {
		String user = call.user(), id = call.text("contentItemID");
		if (user == null)
			return notSignedIn();
		if (server.data.product(id) == null)
			return result(4017, "Content not found");
		int stars;
		try {
			stars = Math.round(Float.parseFloat(call.text("strRating")));
		} catch (NumberFormatException e) {
			stars = -1;
		}
		if (stars < 0 || stars > 5)
			return result(1, "Invalid rating");
		if (stars == 0)
			of(ratings, user, new LinkedHashMap<String, Integer>()).remove(id);
		else
			of(ratings, user, new LinkedHashMap<String, Integer>()).put(id, stars);
		return result(0, "");
	}

	// Billing and the purchase list

	/** The title that sells a product id, and how: {rental|purchase}{SD|HD}. */
	private Element seller(String productId, String[] how) {
		for (Element p : server.data.products())
			for (String kind : new String[] { "purchase", "rental" })
				for (String format : new String[] { "SD", "HD" })
					if (!productId.isEmpty() && productId.equals(Data.field(p, kind + format + "ProductID"))) {
						how[0] = kind;
						how[1] = format;
						return p;
					}
		return null;
	}

	private static boolean active(Purchase p) {
		return p.expiry.isEmpty() || p.expiry.compareTo(now()) > 0;
	}

	/**
	 * A title's media id in a format: its number, then 1 for SD or 2 for HD (M1001 in HD: 10012), as
	 * the app reads a download's media id from the digits of its file name.
	 */
	static String mediaId(String contentId, String format) {
		return contentId.substring(1) + (format.equals("SD") ? "1" : "2");
	}

	/** The user's purchase of that media that holds now (bought, or rented and not expired), or null. */
	synchronized Purchase owned(String user, String mediaId) {
		for (Purchase p : purchases.getOrDefault(user, new ArrayList<Purchase>()))
			if (p.mediaId.equals(mediaId) && active(p))
				return p;
		return null;
	}

	synchronized Reply purchase(Call call) throws Exception {
		String user = call.user(), productId = call.text("productID");
		if (user == null)
			return notSignedIn();
		String[] how = new String[2];
		Element p = seller(productId, how);
		if (p == null)
			return result(5050, "Package not available.");
		if (Data.field(p, "strIsBOActive").equals("Y"))
			return result(5056, "Title is in a blackout period.");
		List<Purchase> mine = of(purchases, user, new ArrayList<Purchase>());
		for (Purchase old : mine)
			if (old.contentId.equals(Data.field(p, "contentItemID")) && active(old) && (old.type.equals("PURCHASE") || how[0].equals("rental")))
				return result(5036, "Already purchased.");
		if (!paid.contains(user))
			return result(5028, "No payment method is set up on your account.");
		Purchase bought = new Purchase();
		bought.contentId = Data.field(p, "contentItemID");
		bought.productId = productId;
		bought.type = how[0].equals("rental") ? "RENT" : "PURCHASE";
		bought.format = how[1];
		bought.price = Data.field(p, how[0] + how[1] + "Price");
		bought.date = now();
		bought.expiry = bought.type.equals("RENT") ? LocalDateTime.now().plusDays(RENTAL_DAYS).format(TIME) : "";
		bought.transId = "T" + (++transactions);
		bought.mediaId = mediaId(bought.contentId, bought.format);
		mine.add(bought);
		return Reply.xml(new Out().open("MSVAppResponse").result(0, "Success.").leaf("strPurchaseTransID", bought.transId)
				.open("purchasedAssets").open("Assets").leaf("string", bought.mediaId).close("Assets").close("purchasedAssets")
				.close("MSVAppResponse"));
	}

	/** Purchase list fields and the catalogue fields they come from. */
	private static final String[][] PURCHASE_FIELDS = { { "contentThumbnailUrl", "contentThumbnailUrl" },
			{ "contentSmallImgUrl", "contentSmallImgUrl" }, { "contentLargeImgUrl", "contentLargeImgUrl" },
			{ "mediaTitle", "contentTitle" }, { "runtimeMinutes", "runtimeMinutes" }, { "ratingMPAA", "ratingMPAA" },
			{ "releaseYear", "releaseDate" }, { "userRating", "userRating" }, { "actors", "actors" },
			{ "directors", "directors" }, { "genres", "genres" }, { "mediaDescription", "contentDescription" },
			{ "providers", "providers" }, { "rentalViewingWindow", "rentalViewingWindow" },
			{ "strBOStartDate", "strBOStartDate" }, { "strBOEndDate", "strBOEndDate" }, { "strBOReason", "strBOReason" },
			{ "strBOIndicator", "strBOIndicator" }, { "strIsBOActive", "strIsBOActive" },
			{ "strContentType", "strContentType" }, { "seriesId", "seriesId" }, { "episodeName", "episodeName" },
			{ "seriesName", "seriesName" }, { "SeasonID", "SeasonID" }, { "season", "season" },
			{ "originalAirDate", "originalAirDate" }, { "episodeId", "episodeId" },
			{ "contentFlashPreviewUrl", "contentFlashPreviewUrl" }, { "ratingTV", "ratingTV" } };

	/** The user's active purchases and rentals (3046 when there are none), sorted as asked. */
	synchronized Reply purchasedTitles(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return notSignedIn();
		List<Purchase> list = new ArrayList<Purchase>();
		for (Purchase p : of(purchases, user, new ArrayList<Purchase>()))
			if (!call.text("activePurchases").equals("Y") || active(p))
				list.add(p);
		if (list.isEmpty())
			return result(3046, "No purchased titles.");
		String column = call.text("sortColumn");
		final String field = column.contains("Title") ? "contentTitle" : column.contains("releaseDate") ? "releaseDate"
				: column.contains("Rating") ? "userRating" : null;
		Comparator<Purchase> by = field == null ? Comparator.comparing(p -> p.date)
				: Comparator.comparing(p -> Data.field(server.data.product(p.contentId), field).toLowerCase());
		Collections.sort(list, call.text("sortOrderType").equalsIgnoreCase("DESC") ? by.reversed() : by);
		Map<String, LocalDateTime> watched = of(watch, user, new LinkedHashMap<String, LocalDateTime>());
		Out out = new Out().open("MSVAppResponse").result(0, "");
		for (Purchase bought : list) {
			Element p = server.data.product(bought.contentId);
			out.open("PurchasedMedia").leaf("contentItemID", bought.contentId).leaf("strOfferType", "PR")
					.leaf("ePurchaseType", bought.type).leaf("dtmTransactionDate", bought.date)
					.leaf("dtmExpiryDate", bought.expiry).leaf("mediaID", bought.mediaId).leaf("productID", bought.productId)
					.leaf("strPurchaseTransID", bought.transId).leaf("price", bought.price).leaf("strMediaFormat", bought.format)
					.leaf("strUserID", user).leaf("strFirstName", user).leaf("strViewType", 0).leaf("strServerTime", now())
					.leaf("watchListItem", watched.containsKey(bought.contentId) ? "Y" : "N");
			for (String[] f : PURCHASE_FIELDS)
				if (!Data.field(p, f[1]).isEmpty())
					out.leaf(f[0], Data.field(p, f[1]));
			out.close("PurchasedMedia");
		}
		return Reply.xml(out.close("MSVAppResponse"));
	}

	// Devices: each account starts with the devices of data/devices.xml.

	private List<Device> devicesOf(String user) throws Exception {
		if (!devices.containsKey(user)) {
			List<Device> list = new ArrayList<Device>();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(server.data.file("devices.xml")).getDocumentElement();
			for (Element e : Data.children(root, "device")) {
				Device d = new Device();
				d.id = e.getAttribute("id");
				d.description = e.getAttribute("description");
				d.type = e.getAttribute("type");
				d.location = e.getAttribute("location");
				d.portable = Boolean.parseBoolean(e.getAttribute("portable"));
				d.expiry = e.getAttribute("expiry");
				list.add(d);
			}
			devices.put(user, list);
		}
		return devices.get(user);
	}

	private static Device find(List<Device> list, String id) {
		for (Device d : list)
			if (d.id.equals(id))
				return d;
		return null;
	}

	synchronized Reply devices(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return notSignedIn();
		Out out = new Out().open("MSVAppResponse").result(0, "");
		for (Device d : devicesOf(user))
			out.leaf("strDeviceID", d.id).leaf("strDeviceDescription", d.description).leaf("eDeviceType", d.type)
					.leaf("strDeviceLocation", d.location).leaf("isPortableDevice", d.portable)
					.leaf("dtmLicenseExpiryDate", d.expiry);
		return Reply.xml(out.close("MSVAppResponse"));
	}

	synchronized Reply addDevice(Call call) throws Exception {
		String user = call.user(), id = call.text("deviceID"), description = call.text("deviceDescription");
		if (user == null)
			return notSignedIn();
		List<Device> list = devicesOf(user);
		if (id.isEmpty() || description.isEmpty())
			return result(2012, "Invalid device details.");
		if (find(list, id) != null)
			return result(2006, "Device already exists.");
		if (list.size() >= MAX_DEVICES)
			return result(2025, "Device limit reached.");
		Device d = new Device();
		d.id = id;
		d.description = description;
		d.type = call.text("deviceTypeID");
		d.location = call.text("deviceLocation");
		d.portable = call.text("isPortableDevice").equalsIgnoreCase("true");
		d.expiry = LocalDateTime.now().plusDays(DEVICE_LOCK_DAYS).format(TIME);
		list.add(d);
		return result(0, "");
	}

	synchronized Reply removeDevice(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return notSignedIn();
		Device d = find(devicesOf(user), call.text("deviceID"));
		if (d == null)
			return result(2020, "No device exists with this id.");
		devicesOf(user).remove(d);
		return result(0, "");
	}

	synchronized Reply updateDevice(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return notSignedIn();
		Device d = find(devicesOf(user), call.text("deviceID"));
		if (d == null)
			return result(2020, "No device exists with this id.");
		if (call.text("deviceDescription").isEmpty())
			return result(2012, "Invalid device details.");
		d.description = call.text("deviceDescription");
		return result(0, "");
	}

	/** POST of a feedback document (&lt;brewPage&gt; with name, email and comment). */
	synchronized Reply feedback(Call call) throws Exception {
		if (!call.method.equals("POST") || !call.body().contains("<brewPage>"))
			return Reply.status(400);
		feedback.add(call.body());
		return Reply.text("text/plain", "OK");
	}
}

package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The store's POX services (catalogue, account manager, devices): one handler per event, answered
 * from the catalogue and from what the signed-in user did before. The catalogue's DOM is not safe
 * for concurrent reads, so the handlers that read it hold the store's lock.
 */
public class Store {

	private final LocalServer server;
	private final Set<String> tosAccepted = new HashSet<String>();
	private final Set<String> subscribers = new HashSet<String>();
	private final Map<String, String> userTypes = new HashMap<String, String>();
	public final Account account;

	Store(LocalServer server) {
		this.server = server;
		account = new Account(server);
		server.event("GETCATEGORIES", this::categories);
		server.event("GETALLCONTENTLISTBYCATEGORYID", this::contentList);
		server.event("GETTVSHOWSFORCATEGORYID", this::contentList);
		server.event("GETALLCONTENTDETAILSBYCONTENTID", this::details);
		server.event("GETMEDIACATALOGINFOBYMEDIAIDS", this::mediaDetails);
		server.event("GETRECOMMENDATIONBYCONTENTID", this::recommendations);
		server.event("GETTVSERIEDETAILSBYSERIESID", this::season);
		server.page("/xml/search", this::search);
		server.event("GETMSVPROFILE", this::profile);
		server.event("GETUSERTOS", this::getTos);
		server.event("SETUSERTOS", this::setTos);
	}

	/** Forgets what users did. */
	public synchronized void reset() {
		tosAccepted.clear();
		subscribers.clear();
		userTypes.clear();
		account.reset();
	}

	/** For tests only: whether the user's purchases are paid for (billing answers unpaid otherwise). */
	public void setPaid(String user, boolean paid) {
		account.setPaid(user, paid);
	}

	/** For tests only: whether the user bought the premium channels' subscription (none otherwise). */
	public synchronized void setSubscriber(String user, boolean subscriber) {
		if (subscriber)
			subscribers.add(user);
		else
			subscribers.remove(user);
	}

	synchronized boolean subscriber(String user) {
		return subscribers.contains(user);
	}

	/** For tests only: the user's account type; "A" (the account holder) otherwise, "S" a sub-account. */
	public synchronized void setUserType(String user, String type) {
		userTypes.put(user, type);
	}

	/**
	 * A title as the answers carry it: every field of the catalogue entry. An episode's SeasonID goes
	 * just before it, as the app's list handler takes the latest SeasonID seen when an item starts.
	 */
	static void product(Out out, String tag, Element product) {
		product(out, tag, product, null, null);
	}

	/** The same, with one field's value given by the caller. */
	static void product(Out out, String tag, Element product, String name, String value) {
		if (!Data.field(product, "SeasonID").isEmpty())
			out.leaf("SeasonID", Data.field(product, "SeasonID"));
		out.open(tag);
		for (Element field : Data.children(product, null))
			if (!field.getNodeName().equals("SeasonID"))
				out.leaf(field.getNodeName(), field.getNodeName().equals(name) ? value : field.getTextContent());
		out.close(tag);
	}

	/** A rating as the filters name it: "PG_13", "PG-13" and "pg13" are the same. */
	static String rating(String value) {
		return value.replace("_", "").replace("-", "").toUpperCase();
	}

	static boolean any(String filter) {
		return filter.isEmpty() || filter.equalsIgnoreCase("ALL") || filter.equalsIgnoreCase("null");
	}

	/** Whether a title passes the list filters of a request. */
	static boolean matches(Call call, Element p) throws Exception {
		String format = call.text("mediaFormatFilter");
		if (format.equals("HD") && Data.field(p, "purchaseHDProductID").isEmpty() && Data.field(p, "rentalHDProductID").isEmpty())
			return false;
		if (format.equals("SD") && Data.field(p, "purchaseSDProductID").isEmpty() && Data.field(p, "rentalSDProductID").isEmpty())
			return false;
		String mpaa = call.text("filterRatingMPAA");
		if (!any(mpaa) && !rating(mpaa).equals(rating(Data.field(p, "ratingMPAA"))))
			return false;
		String tv = call.text("filterRatingTV");
		if (!any(tv) && !rating(tv).equals(rating(Data.field(p, "ratingTV"))))
			return false;
		String channel = call.text("ChannelID");
		if (!channel.isEmpty() && !channel.equalsIgnoreCase(Data.field(p, "strChannelType")))
			return false;
		if (call.text("strOfferType").equals("SUB") && !Data.field(p, "strOfferType").equals("SUB"))
			return false;
		String type = call.text("ContentType");
		return type.isEmpty() || type.equalsIgnoreCase(Data.field(p, "strContentType"));
	}

	/** Sorts titles by the request's sort column and order. */
	static void sort(Call call, List<Element> list) throws Exception {
		String column = call.text("sortColumn");
		final String field = column.contains("Title") ? "contentTitle" : column.contains("releaseDate") ? "releaseDate"
				: column.contains("Rating") ? "userRating" : column.contains("create") || column.contains("updated") ? "dtmCreateDate" : null;
		if (field == null)
			return;
		Comparator<Element> by = Comparator.comparing(p -> Data.field(p, field).toLowerCase());
		if (call.text("sortOrderType").equalsIgnoreCase("DESC"))
			by = by.reversed();
		Collections.sort(list, by);
	}

	/** One page of a list: PageIndex counts from 1, PageCount is the page size. */
	static <T> List<T> page(Call call, List<T> list) throws Exception {
		int size = call.number("PageCount", list.size());
		int index = call.number("PageIndex", 1);
		int from = Math.max(0, (index - 1) * size);
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
	}

	synchronized Reply contentList(Call call) throws Exception {
		List<Element> list = new ArrayList<Element>();
		for (Element p : server.data.productsIn(call.text("categoryID")))
			if (matches(call, p))
				list.add(p);
		sort(call, list);
		Out out = new Out().open("MSVAppResponse").result(0, "").leaf("strTotalCount", list.size());
		for (Element p : page(call, list))
			product(out, "contentDetails", p);
		return Reply.xml(out.close("MSVAppResponse"));
	}

	/** The category lists, each with its categories and how many titles each holds. */
	synchronized Reply categories(Call call) throws Exception {
		Out out = new Out().open("MSVAppResponse").result(0, "");
		for (Element list : server.data.categoryLists()) {
			out.open("Category").leaf("categoryID", list.getAttribute("id")).leaf("categoryName", list.getAttribute("name"))
					.open("subCategories");
			for (Element c : Data.children(list, "category"))
				out.open("Category").leaf("categoryID", c.getAttribute("id")).leaf("categoryName", c.getAttribute("name"))
						.leaf("itemsCount", server.data.productsIn(c.getAttribute("id")).size()).close("Category");
			out.close("subCategories").close("Category");
		}
		return Reply.xml(out.close("MSVAppResponse"));
	}

	/** The titles asked for by id; 4017 when none is known. */
	synchronized Reply details(Call call) throws Exception {
		List<Element> found = new ArrayList<Element>();
		NodeList ids = call.xml().getElementsByTagName("contentItemID");
		for (int i = 0; i < ids.getLength(); i++) {
			Element p = server.data.product(ids.item(i).getTextContent().trim());
			if (p != null)
				found.add(p);
		}
		Out out = new Out().open("MSVAppResponse").result(found.isEmpty() ? 4017 : 0, found.isEmpty() ? "Content not found" : "");
		for (Element p : found)
			product(out, "contentDetails", p);
		return Reply.xml(out.close("MSVAppResponse"));
	}

	/** Media details fields and the catalogue fields they come from. */
	private static final String[][] MEDIA_FIELDS = { { "mediaAltcode", "contentItemID" }, { "strContentType", "strContentType" },
			{ "strOfferType", "strOfferType" }, { "mediaTitle", "contentTitle" }, { "mediaDescription", "contentDescription" },
			{ "mediaThumbnailUrl", "contentThumbnailUrl" }, { "mediaPreviewUrl", "contentFlashPreviewUrl" },
			{ "userRating", "userRating" }, { "runtimeMinutes", "runtimeMinutes" }, { "ratingMPAA", "ratingMPAA" },
			{ "releaseDate", "releaseDate" }, { "actors", "actors" }, { "directors", "directors" }, { "genres", "genres" },
			{ "providers", "providers" }, { "mediaSmallImgUrl", "contentSmallImgUrl" },
			{ "mediaLargeImgUrl", "contentLargeImgUrl" } };

	/** The titles of media files, asked for by media id (Account.mediaId); an unknown id gets no entry. */
	synchronized Reply mediaDetails(Call call) throws Exception {
		Out out = new Out().open("MSVAppResponse").result(0, "");
		NodeList ids = call.xml().getElementsByTagName("CatalogFileID");
		for (int i = 0; i < ids.getLength(); i++) {
			String mediaId = ids.item(i).getTextContent().trim();
			Element p = server.data.media(mediaId);
			if (p == null)
				continue;
			out.open("AssetDetailsExtnd").leaf("mediaID", mediaId);
			for (String[] f : MEDIA_FIELDS)
				if (!Data.field(p, f[1]).isEmpty())
					out.leaf(f[0], Data.field(p, f[1]));
			out.close("AssetDetailsExtnd");
		}
		return Reply.xml(out.close("MSVAppResponse"));
	}

	/** Titles of the same kind that share a genre, an actor or a director with the given one. */
	synchronized Reply recommendations(Call call) throws Exception {
		Element of = server.data.product(call.text("contentItemID"));
		List<Element> list = new ArrayList<Element>();
		if (of != null)
			for (Element p : server.data.products())
				if (p != of && Data.field(p, "strContentType").equals(Data.field(of, "strContentType"))
						&& (Data.field(p, "genres").equals(Data.field(of, "genres"))
								|| shares(p, of, "actors") || shares(p, of, "directors")))
					list.add(p);
		sort(call, list);
		Out out = new Out().open("MSVAppResponse").result(0, "").leaf("strTotalCount", list.size());
		for (Element p : page(call, list))
			product(out, "contentDetails", p);
		return Reply.xml(out.close("MSVAppResponse"));
	}

	static List<String> names(Element p, String field) {
		return Arrays.asList(Data.field(p, field).split("; "));
	}

	static boolean shares(Element a, Element b, String field) {
		return !Data.field(a, field).isEmpty() && !Collections.disjoint(names(a, field), names(b, field));
	}

	/**
	 * A season of a series (its first when none is asked for): every season id of the series, then
	 * the season's episodes, one page of them.
	 */
	synchronized Reply season(Call call) throws Exception {
		String series = call.text("seriesID"), season = call.text("seasonID");
		List<String> seasons = server.data.seasons(series);
		if (season.isEmpty() && !seasons.isEmpty())
			season = seasons.get(0);
		List<Element> list = new ArrayList<Element>();
		for (Element p : server.data.products())
			if (Data.field(p, "seriesId").equals(series) && Data.field(p, "SeasonID").equals(season) && matches(call, p))
				list.add(p);
		sort(call, list);
		Out out = new Out().open("MSVAppResponse").result(0, "").leaf("strTotalCount", list.size()).open("SeasonIDs");
		for (String s : seasons)
			out.leaf("string", s);
		out.close("SeasonIDs");
		for (Element p : page(call, list))
			product(out, "contentDetails", p);
		return Reply.xml(out.close("MSVAppResponse"));
	}

	/** Search answers name the fields their own way: catalogue field, search field. */
	private static final String[][] SEARCH_FIELDS = { { "contentItemID", "item_id" }, { "contentTitle", "title" },
			{ "contentDescription", "description" }, { "genres", "genres_display" }, { "userRating", "user_rating" },
			{ "contentThumbnailUrl", "content_thumbnail_url" }, { "contentSmallImgUrl", "content_small_url" },
			{ "contentLargeImgUrl", "content_large_url" }, { "ratingMPAA", "mpaa_rating" }, { "releaseDate", "release_date" },
			{ "runtimeMinutes", "run_time" }, { "purchaseSDPrice", "purchaseSdPrice" },
			{ "purchaseSDProductID", "purchaseSdProductId" }, { "purchaseHDPrice", "purchaseHdPrice" },
			{ "purchaseHDProductID", "purchaseHdProductId" }, { "rentalSDPrice", "rentalSdPrice" },
			{ "rentalSDProductID", "rentalSdProductId" }, { "rentalHDPrice", "rentalHdPrice" },
			{ "rentalHDProductID", "rentalHdProductId" }, { "isRealHD", "isRealHD" }, { "actors", "casts_display" },
			{ "directors", "directors_display" }, { "providers", "providers" }, { "strContentType", "content_type" },
			{ "seriesId", "seriesId" }, { "seriesName", "seriesName" }, { "episodeName", "epi_title" },
			{ "SeasonID", "SeasonID" }, { "season", "season" }, { "originalAirDate", "org_air_date" },
			{ "episodeId", "episode_id" }, { "ratingTV", "tv_rating" }, { "strOfferType", "strOfferType" },
			{ "strChannelType", "channelType" } };

	/**
	 * GET /xml/search?q=words (in a title, a series, an episode, a name) or qCast=a name (exactly, in
	 * the cast or the directors); PS is the page size, PI the index of the page's first result.
	 */
	synchronized Reply search(Call call) throws Exception {
		String q = call.query.getOrDefault("q", "").trim().toLowerCase(), cast = call.query.get("qCast");
		List<Element> list = new ArrayList<Element>();
		for (Element p : server.data.products()) {
			boolean hit = cast != null ? names(p, "actors").contains(cast.trim()) || names(p, "directors").contains(cast.trim())
					: !q.isEmpty() && (Data.field(p, "contentTitle") + "|" + Data.field(p, "episodeName") + "|"
							+ Data.field(p, "actors") + "|" + Data.field(p, "directors")).toLowerCase().contains(q);
			if (hit)
				list.add(p);
		}
		list.sort(Comparator.comparing(p -> Data.field(p, "contentTitle") + Data.field(p, "releaseDate")));
		int size = Integer.parseInt(call.query.getOrDefault("PS", "20")), from = Integer.parseInt(call.query.getOrDefault("PI", "0"));
		Out out = new Out().open("SearchResults").leaf("total_count", list.size());
		for (Element p : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
			out.raw("<program clustered_result=\"N\">");
			for (String[] f : SEARCH_FIELDS)
				if (!Data.field(p, f[0]).isEmpty())
					out.leaf(f[1], Data.field(p, f[0]));
			out.close("program");
		}
		return Reply.xml(out.close("SearchResults"));
	}

	synchronized Reply profile(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return Reply.xml(new Out().open("MSVAppResponse").result(320, "No profile").close("MSVAppResponse"));
		return Reply.xml(new Out().open("MSVAppResponse").result(0, "").open("userDetails").leaf("strUserID", user)
				.leaf("strUserType", userTypes.getOrDefault(user, "A")).leaf("strDomain", "DNET")
				.leaf("strISStarzEnabled", subscribers.contains(user) ? "Y" : "N").close("userDetails")
				.open("userAddress").leaf("strCity", "Springfield").leaf("strZipCode", "12345").leaf("strTimeZone", "0")
				.close("userAddress").close("MSVAppResponse"));
	}

	synchronized Reply getTos(Call call) throws Exception {
		String user = call.user();
		return Reply.xml(new Out().open("MSVAppResponse").result(user == null ? 1 : 0, "").open("UserTOS")
				.leaf("strTOSStatus", tosAccepted.contains(user) ? "Y" : "N").close("UserTOS").close("MSVAppResponse"));
	}

	synchronized Reply setTos(Call call) throws Exception {
		String user = call.user();
		if (user != null)
			tosAccepted.add(user);
		return Reply.xml(new Out().open("MSVAppResponse").result(user == null ? 1 : 0, "").close("MSVAppResponse"));
	}
}

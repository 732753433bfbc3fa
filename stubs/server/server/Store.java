package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The store's POX services (catalogue, account manager, devices): one handler per event, answered
 * from the catalogue and from what the signed-in user did before.
 */
public class Store {

	private final LocalServer server;
	private final Set<String> tosAccepted = new HashSet<String>();

	Store(LocalServer server) {
		this.server = server;
		server.event("GETALLCONTENTLISTBYCATEGORYID", this::contentList);
		server.event("GETMSVPROFILE", this::profile);
		server.event("GETUSERTOS", this::getTos);
		server.event("SETUSERTOS", this::setTos);
	}

	/** Forgets what users did. */
	public synchronized void reset() {
		tosAccepted.clear();
	}

	/** A title as the list answers carry it: every field of the catalogue entry. */
	static void product(Out out, String tag, Element product) {
		out.open(tag);
		for (Element field : Data.children(product, null))
			out.leaf(field.getNodeName(), field.getTextContent());
		out.close(tag);
	}

	/** Whether a title passes the list filters of a request. */
	static boolean matches(Call call, Element p) throws Exception {
		String format = call.text("mediaFormatFilter");
		if (format.equals("HD") && Data.field(p, "purchaseHDProductID").isEmpty() && Data.field(p, "rentalHDProductID").isEmpty())
			return false;
		if (format.equals("SD") && Data.field(p, "purchaseSDProductID").isEmpty() && Data.field(p, "rentalSDProductID").isEmpty())
			return false;
		String mpaa = call.text("filterRatingMPAA");
		if (!mpaa.isEmpty() && !mpaa.equalsIgnoreCase("ALL") && !mpaa.equalsIgnoreCase(Data.field(p, "ratingMPAA")))
			return false;
		String tv = call.text("filterRatingTV");
		if (!tv.isEmpty() && !tv.equalsIgnoreCase("ALL") && !tv.equalsIgnoreCase("null") && !tv.equalsIgnoreCase(Data.field(p, "ratingTV")))
			return false;
		String type = call.text("ContentType");
		return type.isEmpty() || type.equalsIgnoreCase(Data.field(p, "strContentType"));
	}

	/** Sorts titles by the request's sort column and order. */
	static void sort(Call call, List<Element> list) throws Exception {
		String column = call.text("sortColumn");
		final String field = column.contains("Title") ? "contentTitle" : column.contains("releaseDate") ? "releaseDate"
				: column.contains("Rating") ? "userRating" : column.contains("create") ? "dtmCreateDate" : null;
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

	Reply contentList(Call call) throws Exception {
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

	Reply profile(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return Reply.xml(new Out().open("MSVAppResponse").result(320, "No profile").close("MSVAppResponse"));
		return Reply.xml(new Out().open("MSVAppResponse").result(0, "").open("userDetails").leaf("strUserID", user)
				.leaf("strUserType", "A").leaf("strDomain", "DNET").leaf("strISStarzEnabled", "Y").close("userDetails")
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

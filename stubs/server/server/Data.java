package server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The server's data folder: catalog.xml (category lists and titles, each title's fields named as
 * the store sends them; a series gives its fields to each of its episodes) and the files served
 * as they are (posters, media, pages).
 */
public class Data {

	public final File dir;
	private final Element catalog;
	private final List<Element> products = new ArrayList<Element>();

	Data(String path) {
		dir = new File(path);
		try {
			catalog = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(dir, "catalog.xml")).getDocumentElement();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (Element e : children(catalog, null))
			if (e.getNodeName().equals("product"))
				products.add(e);
			else if (e.getNodeName().equals("series"))
				episodes(e);
	}

	/**
	 * Each episode becomes a title: the series' fields, where "{id}", "{season}" and "{n}" stand for
	 * the episode's id, season and number (two digits), then its own.
	 */
	private void episodes(Element series) {
		for (Element season : children(series, "season"))
			for (Element episode : children(season, "episode")) {
				String id = episode.getAttribute("id"), n = episode.getAttribute("n"), number = season.getAttribute("season");
				String aired = episode.getAttribute("aired") + "T00:00:00";
				Element p = catalog.getOwnerDocument().createElement("product");
				p.setAttribute("categories", series.getAttribute("categories") + "," + season.getAttribute("categories"));
				add(p, "contentItemID", id);
				for (Element field : children(series, null))
					if (!field.getNodeName().equals("season"))
						add(p, field.getNodeName(), field.getTextContent().replace("{id}", id).replace("{season}", number).replace("{n}", String.format("%02d", Integer.parseInt(n))));
				add(p, "SeasonID", season.getAttribute("SeasonID"));
				add(p, "season", number);
				add(p, "episodeName", episode.getTextContent());
				add(p, "episodeId", n);
				add(p, "episodeNumber", n);
				add(p, "originalAirDate", aired);
				add(p, "releaseDate", aired.substring(0, 4));
				add(p, "dtmCreateDate", aired);
				products.add(p);
			}
	}

	private static void add(Element product, String name, String value) {
		product.appendChild(product.getOwnerDocument().createElement(name)).setTextContent(value);
	}

	public File file(String relative) {
		return new File(dir, relative);
	}

	/** The category lists: each a main category whose children are the categories. */
	public List<Element> categoryLists() {
		return children(catalog, "categories");
	}

	public List<Element> products() {
		return products;
	}

	public Element product(String contentId) {
		for (Element p : products)
			if (field(p, "contentItemID").equals(contentId))
				return p;
		return null;
	}

	/** The title of a media id (Account.mediaId), null when none has it. */
	public Element media(String mediaId) {
		for (Element p : products)
			for (String format : new String[] { "SD", "HD" })
				if (Account.mediaId(field(p, "contentItemID"), format).equals(mediaId))
					return p;
		return null;
	}

	/** The titles filed under a category ("0" is every title), in the catalogue's order. */
	public List<Element> productsIn(String categoryId) {
		List<Element> list = new ArrayList<Element>();
		for (Element p : products)
			for (String c : p.getAttribute("categories").split(","))
				if (categoryId.equals("0") || c.trim().equals(categoryId)) {
					list.add(p);
					break;
				}
		return list;
	}

	/** The season ids of a series, in the catalogue's order. */
	public List<String> seasons(String seriesId) {
		Set<String> seasons = new LinkedHashSet<String>();
		for (Element p : products)
			if (field(p, "seriesId").equals(seriesId))
				seasons.add(field(p, "SeasonID"));
		return new ArrayList<String>(seasons);
	}

	/** A field of a title, "" when it has none. */
	public static String field(Element product, String name) {
		for (Element e : children(product, name))
			return e.getTextContent();
		return "";
	}

	public static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && (tag == null || n.getNodeName().equals(tag)))
				list.add((Element) n);
		}
		return list;
	}
}

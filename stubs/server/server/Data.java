package server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The server's data folder: catalog.xml (categories and titles, each title's fields named as the
 * store sends them) and the files served as they are (posters, media, pages).
 */
public class Data {

	public final File dir;
	private final Element catalog;

	Data(String path) {
		dir = new File(path);
		try {
			catalog = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(dir, "catalog.xml")).getDocumentElement();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public File file(String relative) {
		return new File(dir, relative);
	}

	public List<Element> categories() {
		return children(catalog, "category");
	}

	public Element category(String id) {
		for (Element c : categories())
			if (c.getAttribute("id").equals(id))
				return c;
		return null;
	}

	public List<Element> products() {
		return children(catalog, "product");
	}

	public Element product(String contentId) {
		for (Element p : products())
			if (field(p, "contentItemID").equals(contentId))
				return p;
		return null;
	}

	/** The titles filed under a category, in the catalogue's order. */
	public List<Element> productsIn(String categoryId) {
		List<Element> list = new ArrayList<Element>();
		for (Element p : products())
			for (String c : p.getAttribute("categories").split(","))
				if (c.trim().equals(categoryId))
					list.add(p);
		return list;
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

package server;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the personal media library's media service: user info and provisioning of the
 * user's vault, time tokens, album and item lists of each media type (sorted and paged), music
 * search, and the media bytes behind the vault's URLs, which answer only with a live time token of
 * the vault's owner. A provisioned vault holds the library of data/media/library.xml. Uploads: a
 * file record is created, its bytes are sent to the upload handler, and the finished file is listed
 * in the vault's "Mobile Uploads" album of its type; a record can be deleted; a vault holds at most
 * VAULT_BYTES. The media library's feedback is received and kept.
 */
public class Media {

	/** Minutes a time token lives. */
	public static final int TOKEN_MINUTES = 30;

	/** Bytes a vault may hold: its library and its uploads. */
	public static final long VAULT_BYTES = 256 * 1024;
	/** The upload status code of a full vault. */
	public static final int STORAGE_LIMIT = 1010;

	private static final String ROOT = "/auth/mediaservice.svc/com/users/";
	private static final String WRITE_ROOT = "/auth/MediaService.svc/com/users/";
	private static final String UPLOAD = "auth/MMOLUpload/VaultUploadHandler.ashx";
	private static final String NO_IMAGE = "ina.jpg";
	private static final Map<String, String> UPLOAD_ALBUMS = Map.of("IMG", "ImageAlbum", "VID", "VideoAlbum");

	private final LocalServer server;
	private final List<Element> albums;
	private final Map<String, String> vaults = new HashMap<String, String>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final SecureRandom random = new SecureRandom();
	/** File records by id; a record is an item of a Mobile Uploads album once its bytes came. */
	private final Map<String, Element> records = new HashMap<String, Element>();
	/** Each vault's Mobile Uploads album of each type, by vault and album type. */
	private final Map<String, Element> mobileUploads = new HashMap<String, Element>();
	private final List<Element> feedback = new ArrayList<Element>();
	private final Document uploads;
	private int fileCount;
	private final File uploadDir;

	private static class Token {
		final String vault;
		final long expires;

		Token(String vault, long expires) {
			this.vault = vault;
			this.expires = expires;
		}
	}

	Media(LocalServer server) {
		this.server = server;
		try {
			albums = Data.children(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(server.data.file("media/library.xml")).getDocumentElement(), "album");
			uploads = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			uploadDir = Files.createTempDirectory("media-uploads").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		server.page(ROOT, this::service);
		server.page(WRITE_ROOT, this::write);
		server.page("/" + UPLOAD, this::receive);
		server.page("/feedback", this::feedback);
		server.page("/mediasearch", this::search);
		server.page("/immediate/", this::bytes);
		server.page("/Authenticated/Downloader/secure/media/download.dl", this::albumArt);
	}

	/** The vault id of a signed-in user, or null when the user has none yet. */
	private synchronized String vault(String user) {
		return user == null ? null : vaults.get(user);
	}

	/** Without the sign-in cookie nothing of the vault answers. */
	private static Reply signIn() {
		return Reply.status(401);
	}

	private Reply service(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return signIn();
		String[] parts = call.path.substring(ROOT.length()).split("/");
		String who = parts[0];
		if (parts.length == 1 && who.equals("Provision") && call.method.equals("POST"))
			return provision(user, call.body().trim());
		if (parts.length == 2 && parts[1].equals("userinfo"))
			return who.equals(user) ? userInfo(user) : Reply.status(403);
		String vault = vault(user);
		if (parts.length == 2 && parts[1].equals("timetoken"))
			return vault != null && who.equals(vault) ? timeToken(vault) : Reply.status(403);
		if (!who.equals("UserName") && !who.equals(user))
			return Reply.status(403);
		if (parts.length == 4 && parts[1].equals("albums") && parts[2].equals("type"))
			return albums(call, vault, parts[3]);
		if (parts.length == 3 && parts[1].equals("albums"))
			return items(call, vault, parts[2]);
		return Reply.status(404);
	}

	private synchronized Reply provision(String user, String named) {
		if (!named.equals(user))
			return Reply.xml(vaultResponse(2, "Provisioning is for the signed-in user only").close("VaultResponse"));
		if (!vaults.containsKey(user))
			vaults.put(user, "V" + (1001 + vaults.size()));
		return Reply.xml(vaultResponse(0, "").leaf("strUserID", vaults.get(user)).close("VaultResponse"));
	}

	private static Out vaultResponse(int status, String message) {
		return new Out().open("VaultResponse").leaf("StatusCode", status).leaf("Message", message);
	}

	private synchronized String issueToken(String vault) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, new Token(vault, System.currentTimeMillis() + TOKEN_MINUTES * 60000L));
		return token;
	}

	/** "No vault" (1003) until the user is provisioned; then the vault, its media URL and a token. */
	private Reply userInfo(String user) {
		String vault = vault(user);
		if (vault == null)
			return Reply.xml(vaultResponse(1003, "No media vault for this account").leaf("strFirstName", user)
					.close("VaultResponse"));
		return Reply.xml(vaultResponse(0, "").leaf("strUserID", vault).leaf("strFirstName", user).leaf("strLastName", "")
				.leaf("ImmediateUrl", LocalServer.BASE + "immediate/" + vault).leaf("Token", issueToken(vault))
				.leaf("ExpiryInMinutes", TOKEN_MINUTES).close("VaultResponse"));
	}

	private Reply timeToken(String vault) {
		return Reply.xml(new Out().open("VaultResponse").leaf("TimeToken", issueToken(vault))
				.leaf("ExpiryMinute", TOKEN_MINUTES).close("VaultResponse"));
	}

	private synchronized List<Element> albumsOf(String vault, String type) {
		List<Element> list = new ArrayList<Element>();
		if (vault != null)
			for (Element album : albums)
				if (album.getAttribute("type").equals(type))
					list.add(album);
		Element uploaded = mobileUploads.get(vault + "/" + type);
		if (uploaded != null && !items(uploaded).isEmpty())
			list.add(uploaded);
		return list;
	}

	/** A file of the library (a path under data/media) or an upload (where it was stored). */
	private File media(String path) {
		File file = new File(path);
		return file.isAbsolute() ? file : server.data.file("media/" + path);
	}

	private static List<Element> items(Element album) {
		return Data.children(album, "item");
	}

	/** An album's update date: the upload date of its newest item. */
	private static String updated(Element album) {
		String newest = "";
		for (Element item : items(album))
			if (item.getAttribute("uploaded").compareTo(newest) > 0)
				newest = item.getAttribute("uploaded");
		return newest;
	}

	private static <T> void sort(List<T> list, Comparator<T> by, String order) {
		Collections.sort(list, order.equalsIgnoreCase("DESC") ? by.reversed() : by);
	}

	private Reply albums(Call call, String vault, String type) {
		List<Element> list = albumsOf(vault, type);
		String sortBy = call.query.getOrDefault("SortBy", "");
		if (sortBy.equals("Title"))
			sort(list, Comparator.comparing(a -> a.getAttribute("name").toLowerCase()), call.query.getOrDefault("sortorder", "ASC"));
		else if (sortBy.equals("UploadDate"))
			sort(list, Comparator.comparing(Media::updated), call.query.getOrDefault("sortorder", "ASC"));
		Out out = vaultResponse(0, "").open("AlbumInfo");
		for (Element album : list) {
			out.open("AlbumInfoDetails").leaf("strAlbumID", album.getAttribute("id")).leaf("strAlbumName", album.getAttribute("name"))
					.leaf("intRecordCount", items(album).size()).leaf("strUpdateDate", updated(album));
			if (type.equals("AudioAlbum")) {
				String art = album.getAttribute("art").isEmpty() ? NO_IMAGE : album.getAttribute("art");
				out.leaf("strThumbnailURL", "<THUMBNAIL_SMALL>" + art + "</THUMBNAIL_SMALL><THUMBNAIL_LARGE>" + art + "</THUMBNAIL_LARGE>");
			} else {
				out.leaf("strThumbnailURL", "<T150>?cxt=" + items(album).get(0).getAttribute("id") + "&r=T150</T150>");
			}
			out.close("AlbumInfoDetails");
		}
		return Reply.xml(out.close("AlbumInfo").close("VaultResponse"));
	}

	private static final Map<String, String> TYPES = Map.of("2", "ImageAlbum", "3", "AudioAlbum", "4", "VideoAlbum");

	private static int number(Call call, String name, int def) {
		try {
			return Integer.parseInt(call.query.get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** One page of an album's items: pageNo counts from 1. */
	private Reply items(Call call, String vault, String albumId) {
		Element album = null;
		for (Element a : albumsOf(vault, TYPES.getOrDefault(call.query.getOrDefault("ftype", ""), "")))
			if (a.getAttribute("id").equals(albumId))
				album = a;
		List<Element> list = album == null ? new ArrayList<Element>() : items(album);
		String sortBy = call.query.getOrDefault("SortBy", "");
		if (sortBy.equals("MediaTitle") || sortBy.equals("Title"))
			sort(list, Comparator.comparing(i -> i.getAttribute("title").toLowerCase()), call.query.getOrDefault("sortorder", "ASC"));
		else if (sortBy.equals("UploadDate"))
			sort(list, Comparator.comparing(i -> i.getAttribute("uploaded")), call.query.getOrDefault("sortorder", "ASC"));
		int size = Math.max(1, number(call, "pageSize", 250));
		int from = (Math.max(1, number(call, "pageNo", 1)) - 1) * size;
		Out out = vaultResponse(0, "").open("FileMetaData");
		for (Element item : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())))
			file(out, album, item);
		return Reply.xml(out.close("FileMetaData").close("VaultResponse"));
	}

	/** The rendition markup of an item, as the service sends it (text, not elements). */
	private static String encodings(Element album, Element item) {
		String id = item.getAttribute("id");
		String type = album.getAttribute("type");
		StringBuilder sb = new StringBuilder();
		if (type.equals("VideoAlbum"))
			sb.append("<MOBILE_MP4>?cxt=").append(id).append("&r=MOBILE_MP4</MOBILE_MP4><WEB_MP4>?cxt=").append(id).append("&r=WEB_MP4</WEB_MP4>");
		sb.append("<WEB>?cxt=").append(id).append("&r=WEB</WEB><WEB_STATUS>").append(item.getAttribute("status")).append("</WEB_STATUS>");
		if (!type.equals("AudioAlbum") || !album.getAttribute("art").isEmpty())
			sb.append("<T150>?cxt=").append(id).append("&r=T150</T150>");
		return sb.toString();
	}

	private void file(Out out, Element album, Element item) {
		String type = album.getAttribute("type");
		String name = item.hasAttribute("name") ? item.getAttribute("name") : new File(item.getAttribute("file")).getName();
		out.open("FileMetaDataDetails").leaf("strMediaFileID", item.getAttribute("id")).leaf("strMediaFileName", name)
				.leaf("strMediaExtension", name.substring(name.lastIndexOf('.') + 1))
				.leaf("strMediaType", type.equals("ImageAlbum") ? "IMG" : type.equals("AudioAlbum") ? "AUD" : "VID")
				.leaf("strMediaTitle", item.getAttribute("title")).leaf("strFileSize", media(item.getAttribute("file")).length())
				.leaf("dtmMediaCreateDate", item.getAttribute("uploaded")).leaf("strSourceLocation", "Android");
		if (type.equals("AudioAlbum"))
			out.leaf("strArtists", item.getAttribute("artist")).leaf("strAlbumTitle", album.getAttribute("name"))
					.leaf("strMediaDuration", item.getAttribute("duration"));
		if (type.equals("VideoAlbum"))
			out.leaf("strArtists", item.getAttribute("artist"));
		out.leaf("TranscodedFileURL", encodings(album, item)).close("FileMetaDataDetails");
	}

	/** Tracks whose title, artist or album holds the query; an empty query matches nothing. */
	private Reply search(Call call) {
		String user = call.user();
		String vault = vault(user);
		if (user == null)
			return signIn();
		if (vault == null || !vault.equals(call.query.get("uid")))
			return Reply.status(403);
		String q = call.query.getOrDefault("q", "").trim().toLowerCase();
		Out out = new Out().open("searchResponse");
		if (!q.isEmpty())
			for (Element album : albumsOf(vault, "AudioAlbum"))
				for (Element item : items(album))
					if ((item.getAttribute("title") + "\n" + item.getAttribute("artist") + "\n" + album.getAttribute("name"))
							.toLowerCase().contains(q))
						out.open("media").leaf("id", item.getAttribute("id")).leaf("title", item.getAttribute("title"))
								.leaf("artist", item.getAttribute("artist")).leaf("albumTitle", album.getAttribute("name"))
								.leaf("filename", new File(item.getAttribute("file")).getName())
								.leaf("duration", item.getAttribute("duration"))
								.leaf("transcodedFileURL", encodings(album, item)).close("media");
		return Reply.xml(out.close("searchResponse"));
	}

	/** The bytes behind a vault URL: /immediate/VAULT?cxt=ITEM&r=RENDITION&tt=TOKEN. */
	private Reply bytes(Call call) {
		String vault = call.path.substring("/immediate/".length());
		synchronized (this) {
			Token token = tokens.get(call.query.getOrDefault("tt", ""));
			if (token == null || !token.vault.equals(vault) || token.expires < System.currentTimeMillis())
				return Reply.status(403);
		}
		String id = call.query.getOrDefault("cxt", "");
		String rendition = call.query.getOrDefault("r", "");
		for (String type : TYPES.values())
			for (Element album : albumsOf(vault, type))
				for (Element item : items(album))
					if (item.getAttribute("id").equals(id)) {
						String path = item.getAttribute("file");
						if (rendition.equals("MOBILE_MP4"))
							path = item.getAttribute("mobile");
						else if (rendition.equals("T150") && type.equals("AudioAlbum"))
							path = album.getAttribute("art").isEmpty() ? "" : "art/" + album.getAttribute("art");
						else if (rendition.equals("T150") && type.equals("VideoAlbum"))
							path = item.getAttribute("thumb");
						else if (!rendition.equals("WEB") && !rendition.equals("WEB_MP4") && !rendition.equals("T150"))
							return Reply.status(404);
						return path.isEmpty() ? Reply.status(404) : Reply.file(media(path), LocalServer.type(path));
					}
		return Reply.status(404);
	}

	/** Album art of the signed-in user's music: download.dl?path=/vzmedia/Photo/NAME. */
	private Reply albumArt(Call call) {
		String vault = vault(call.user());
		if (call.user() == null)
			return signIn();
		String name = call.query.getOrDefault("path", "").replaceFirst("^/vzmedia/Photo/", "");
		for (Element album : albumsOf(vault, "AudioAlbum"))
			if (!name.isEmpty() && album.getAttribute("art").equals(name))
				return Reply.file(server.data.file("media/art/" + name), "image/jpeg");
		return Reply.status(404);
	}

	/** Writes: create a file record (users/USER/upload), delete a file (users/VAULT/files/delete). */
	private Reply write(Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return signIn();
		String vault = vault(user);
		String[] parts = call.path.substring(WRITE_ROOT.length()).split("/");
		if (vault == null || !call.method.equals("POST"))
			return Reply.status(403);
		if (parts.length == 2 && parts[0].equals(user) && parts[1].equals("upload"))
			return create(vault, call);
		if (parts.length == 3 && parts[0].equals(vault) && parts[1].equals("files") && parts[2].equals("delete"))
			return delete(vault, call.text("strMediaFileID"));
		return Reply.status(404);
	}

	/** Bytes the vault holds: its library, and its uploads as their records declare them. */
	private synchronized long used(String vault) {
		long used = 0;
		for (Element album : albums)
			for (Element item : items(album))
				used += media(item.getAttribute("file")).length();
		for (Element record : records.values())
			if (record.getAttribute("vault").equals(vault))
				used += Long.parseLong(record.getAttribute("size"));
		return used;
	}

	/** A new file record, to which the bytes are then sent with the record's id and ticket. */
	private synchronized Reply create(String vault, Call call) throws Exception {
		String type = call.text("strMediaType"), name = call.text("strMediaFileName");
		long size;
		try {
			size = Long.parseLong(call.text("strFileSize"));
		} catch (NumberFormatException e) {
			size = -1;
		}
		if (!UPLOAD_ALBUMS.containsKey(type))
			return Reply.xml(vaultResponse(2, "Unsupported media type").close("VaultResponse"));
		if (size < 0)
			return Reply.xml(vaultResponse(3, "File size missing").close("VaultResponse"));
		if (used(vault) + size > VAULT_BYTES)
			return Reply.xml(vaultResponse(STORAGE_LIMIT, "Your media storage is full").close("VaultResponse"));
		String id = "F" + (1001 + fileCount++), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
		Element record = uploads.createElement("item");
		record.setAttribute("id", id);
		record.setAttribute("vault", vault);
		record.setAttribute("type", UPLOAD_ALBUMS.get(type));
		record.setAttribute("name", name);
		record.setAttribute("title", ext.isEmpty() ? name : name.substring(0, name.length() - ext.length()));
		record.setAttribute("size", String.valueOf(size));
		record.setAttribute("ticket", Long.toHexString(random.nextLong()));
		record.setAttribute("stored", id + ext);
		records.put(id, record);
		return Reply.xml(vaultResponse(0, "").leaf("strTransactionID", call.text("strTransactionID")).leaf("strUserID", vault)
				.leaf("FileID", id).leaf("FileName", id + ext).leaf("FileSize", size).leaf("UploadUrl", LocalServer.BASE + UPLOAD)
				.leaf("Param", record.getAttribute("ticket")).close("VaultResponse"));
	}

	/**
	 * The bytes of a file record: ...ashx?filename=..&uid=VAULT&fileid=ID&cxt=TICKET; older clients
	 * name the user instead of the vault and send no ticket.
	 */
	private Reply receive(Call call) throws Exception {
		String vault = vault(call.user());
		if (call.user() == null)
			return signIn();
		synchronized (this) {
			Element record = records.get(call.query.getOrDefault("fileid", ""));
			String ticket = call.query.get("cxt");
			String uid = call.query.getOrDefault("uid", "");
			if (record == null || record.getParentNode() != null || !record.getAttribute("vault").equals(vault)
					|| !(uid.equals(vault) || uid.equals(call.user())) || (ticket != null && !ticket.equals(record.getAttribute("ticket"))))
				return Reply.xml(vaultResponse(2, "Unknown file").close("VaultResponse"));
			if (call.body.length == 0)
				return Reply.xml(vaultResponse(4, "No data received").close("VaultResponse"));
			File stored = new File(uploadDir, vault + "-" + record.getAttribute("stored"));
			Files.write(stored.toPath(), call.body);
			record.setAttribute("file", stored.getPath());
			record.setAttribute("mobile", stored.getPath());
			record.setAttribute("size", String.valueOf(call.body.length));
			record.setAttribute("uploaded", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			record.setAttribute("status", "C");
			String key = vault + "/" + record.getAttribute("type");
			Element album = mobileUploads.get(key);
			if (album == null) {
				mobileUploads.put(key, album = uploads.createElement("album"));
				album.setAttribute("id", record.getAttribute("type").equals("ImageAlbum") ? "PMU" : "VMU");
				album.setAttribute("type", record.getAttribute("type"));
				album.setAttribute("name", "Mobile Uploads");
			}
			album.appendChild(record);
		}
		return Reply.xml(vaultResponse(0, "").close("VaultResponse"));
	}

	private synchronized Reply delete(String vault, String fileId) {
		Element record = records.get(fileId);
		if (record == null || !record.getAttribute("vault").equals(vault))
			return Reply.xml(vaultResponse(2, "Unknown file").close("VaultResponse"));
		records.remove(fileId);
		if (record.getParentNode() != null)
			record.getParentNode().removeChild(record);
		if (record.hasAttribute("file"))
			new File(record.getAttribute("file")).delete();
		return Reply.xml(vaultResponse(0, "").close("VaultResponse"));
	}

	/** How many file records a user's vault holds (not deleted), with or without their bytes. */
	public synchronized int records(String user) {
		int n = 0;
		for (Element record : records.values())
			if (record.getAttribute("vault").equals(vault(user)))
				n++;
		return n;
	}

	/** The media library's feedback: a brewPage whose opname is saveFeedback. */
	private synchronized Reply feedback(Call call) throws Exception {
		if (!call.method.equals("POST") || !call.text("opname").equals("saveFeedback"))
			return Reply.status(400);
		feedback.add(call.xml());
		return Reply.status(200);
	}

	/** The feedback received, oldest first. */
	public synchronized List<Element> feedback() {
		return new ArrayList<Element>(feedback);
	}
}

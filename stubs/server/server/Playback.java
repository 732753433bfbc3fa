package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The store's delivery side: the download and stream URLs of titles and the media files behind
 * them (tiny files named by title and format: a protected .mp4, a .wmv with its WMDRM header, an
 * HLS playlist with its key line, and the previews), the play position saved per user and title,
 * the device DRM list, and the licence server, which refuses every licence and names the
 * subscription licences a device is to give up. A title's URL goes only to a signed-in user who
 * bought it, rents it now, or (a subscription title) is a subscriber.
 */
public class Playback {

	/** The licence server's answer to every licence request. */
	public static final int LICENCE_REFUSED = 2030;
	public static final String LICENCE_REFUSED_MESSAGE = "No licence can be issued for this title on this device.";

	private static final String MEDIA = "media/download/";

	private final LocalServer server;
	private final Map<String, Long> positions = new HashMap<String, Long>();
	private final Map<String, File> files = new HashMap<String, File>();
	private final List<String> fetches = new ArrayList<String>();
	private final Map<String, Set<String>> handed = new HashMap<String, Set<String>>();
	private int licenceRequests;
	private boolean held;

	Playback(LocalServer server) {
		this.server = server;
		server.event("GETMEDIADOWNLOADURL", this::mediaUrl);
		server.event("GETDOWNLOADURLBYALTCODE", this::altCodeUrl);
		server.event("GETNPTVALUE", this::position);
		server.event("SETNPTVALUE", this::setPosition);
		server.event("GETPRODUCTLICENSE", this::licence);
		server.event("GETSUBSCRIPTIONLICENSE", this::licence);
		server.event("GETUSERCATALOGLICENSEDETAILS", this::licenceDetails);
		server.page("/media/", this::media);
		server.page("/mobilesvc/adlibsvc/adLibRestSvc/Devicelist", this::deviceDrm);
	}

	/**
	 * Forgets the saved positions, the files fetched, the subscription titles handed out and the
	 * licence requests counted.
	 */
	public synchronized void reset() {
		positions.clear();
		fetches.clear();
		handed.clear();
		licenceRequests = 0;
		hold(false);
	}

	/** For tests only: while held, download URL requests wait for their answer, as on a slow server. */
	public synchronized void hold(boolean hold) {
		held = hold;
		notifyAll();
	}

	/** The media files fetched, oldest first: each name, with the byte range asked for if any. */
	public synchronized List<String> fetches() {
		return new ArrayList<String>(fetches);
	}

	/** The position saved for a user and title, null when none was. */
	public synchronized Long position(String user, String contentId) {
		return positions.get(user + "/" + contentId);
	}

	public synchronized int licenceRequests() {
		return licenceRequests;
	}

	static Reply url(int code, String message, String url) {
		Out out = new Out().open("MSVAppResponse").result(code, message);
		if (url != null)
			out.leaf("mediaDownloadUrl", url);
		return Reply.xml(out.close("MSVAppResponse"));
	}

	/** The file kind of a media format: SMSD is SecureMedia, SD is WMDRM, HLS formats stream. */
	static String extension(String format) {
		return format.startsWith("HLS") ? "m3u8" : format.equals("SMSD") ? "mp4" : format.equals("SD") ? "wmv" : null;
	}

	/** A title's URL in a format, or the code that refuses it (4423 blackout, 4028 unavailable). */
	synchronized Reply answer(Element p, String mediaId, String format) {
		String extension = extension(format);
		if (p == null || extension == null)
			return url(4028, "Asset not available.", null);
		if (Data.field(p, "strIsBOActive").equals("Y"))
			return url(4423, "Title is in a blackout period.", null);
		return url(0, "", LocalServer.BASE + MEDIA + mediaId + "." + extension);
	}

	/** The answer to a caller who is not signed in or has no right to the title. */
	static Reply refused(String user) {
		return url(4028, user.isEmpty() ? "Not signed in." : "No purchase, rental or subscription of this title.", null);
	}

	/** A bought or rented title is asked for by its media id; its file is named M1001-SD and the like. */
	synchronized Reply mediaUrl(Call call) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; held && System.currentTimeMillis() < end;)
			wait(100);
		String user = user(call);
		Account.Purchase bought = server.store.account.owned(user, call.text("mediaID"));
		if (bought == null)
			return refused(user);
		return answer(server.data.product(bought.contentId), bought.contentId + "-" + bought.format, call.text("mediaFormat"));
	}

	/** A subscription title is asked for by its content id, by a subscriber. */
	synchronized Reply altCodeUrl(Call call) throws Exception {
		String user = user(call), id = call.text("contentItemID");
		if (!server.store.subscriber(user))
			return refused(user);
		Element p = server.data.product(id);
		if (p != null && !Data.field(p, "strOfferType").equals("SUB"))
			p = null;
		if (p != null)
			handed.computeIfAbsent(user, u -> new LinkedHashSet<String>()).add(id);
		return answer(p, id + "-SUB", call.text("mediaFormat"));
	}

	/**
	 * The subscription licences a device is to give up: each subscription title handed to the user
	 * while subscribed, once the user no longer is; none for anyone else.
	 */
	synchronized Reply licenceDetails(Call call) throws Exception {
		String user = user(call);
		Out out = new Out().open("MSVAppResponse").result(0, "");
		if (!server.store.subscriber(user))
			for (String id : handed.getOrDefault(user, new LinkedHashSet<String>()))
				out.open("CatalogLicenseDetails").leaf("strDeviceID", call.text("deviceID"))
						.leaf("strProductID", Data.field(server.data.product(id), "strSubscriptionSDProductId"))
						.leaf("strMediaID", id + "-SUB").leaf("strIsLicenseStored", "Y").close("CatalogLicenseDetails");
		return Reply.xml(out.close("MSVAppResponse"));
	}

	static String user(Call call) throws Exception {
		return call.user() != null ? call.user() : call.text("strUserID");
	}

	synchronized Reply position(Call call) throws Exception {
		String user = user(call), id = call.text("contentItemId");
		if (user.isEmpty())
			return Account.notSignedIn();
		if (server.data.product(id) == null)
			return Account.result(4017, "Content not found");
		Long at = positions.get(user + "/" + id);
		return Reply.xml(new Out().open("MSVAppResponse").result(0, "").leaf("NPTValue", at == null ? 0 : at)
				.close("MSVAppResponse"));
	}

	synchronized Reply setPosition(Call call) throws Exception {
		String user = user(call), id = call.text("contentItemId");
		if (user.isEmpty())
			return Account.notSignedIn();
		if (server.data.product(id) == null)
			return Account.result(4017, "Content not found");
		long at;
		try {
			at = Long.parseLong(call.text("NPTValue"));
		} catch (NumberFormatException e) {
			return Account.result(1, "Invalid position");
		}
		positions.put(user + "/" + id, at);
		return Account.result(0, "");
	}

	/** A licence request carries the device's challenge; no licence is ever issued. */
	synchronized Reply licence(Call call) throws Exception {
		licenceRequests++;
		if (call.user() == null)
			return Account.notSignedIn();
		if (call.text("clientInfo").isEmpty() && call.text("client_Info").isEmpty())
			return Account.result(2012, "No licence challenge.");
		return Account.result(LICENCE_REFUSED, LICENCE_REFUSED_MESSAGE);
	}

	/** The DRM of a phone model: the list's, or the default the request names. */
	Reply deviceDrm(Call call) throws Exception {
		String model = call.query.getOrDefault("Model", "");
		if (model.isEmpty())
			return Reply.xml(new Out().open("DeviceInfo").leaf("statusCode", 1).leaf("status", "No model").close("DeviceInfo"));
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(server.data.file("devicedrm.xml")).getDocumentElement();
		Element found = null;
		for (Element d : Data.children(root, "device"))
			if (d.getAttribute("model").equalsIgnoreCase(model))
				found = d;
		Out out = new Out().open("DeviceInfo").leaf("statusCode", 0).leaf("status", "OK")
				.leaf("strAppName", call.query.getOrDefault("appname", "")).leaf("strAppVersion", call.query.getOrDefault("appversion", ""))
				.leaf("strDRMType", found != null ? found.getAttribute("drm") : call.query.getOrDefault("defaultDRMType", "SM"))
				.leaf("strDeviceModel", model).leaf("strOSType", call.query.getOrDefault("ostype", ""))
				.leaf("strOSVersion", call.query.getOrDefault("osversion", ""));
		if (found != null)
			out.leaf("strDeviceName", found.getAttribute("name")).leaf("strDeviceOEM", found.getAttribute("oem"));
		return Reply.xml(out.close("DeviceInfo"));
	}

	/** The media files: a download or stream of a title, or a title's preview. */
	Reply media(Call call) throws Exception {
		String name = call.path.substring(call.path.lastIndexOf('/') + 1), range = call.headers.getFirst("Range");
		synchronized (this) {
			fetches.add(range == null ? name : name + " " + range);
		}
		if (call.path.startsWith("/" + MEDIA)) {
			int dot = name.lastIndexOf('.'), dash = name.lastIndexOf('-');
			if (dot < 0 || dash < 0 || server.data.product(name.substring(0, dash)) == null)
				return Reply.status(404);
			String id = name.substring(0, dot), extension = name.substring(dot + 1);
			if (extension.equals("m3u8"))
				return Reply.text("application/vnd.apple.mpegurl", playlist(id));
			if (extension.equals("wmv"))
				return bytes(name, "video/x-ms-wmv", wmv(id));
			if (extension.equals("mp4"))
				return bytes(name, "video/mp4", mp4(id, "SecureMedia protected"));
			return Reply.status(404);
		}
		for (Element p : server.data.products())
			if (Data.field(p, "contentFlashPreviewUrl").endsWith(call.path))
				return bytes(name, "video/mp4", mp4(Data.field(p, "contentItemID"), "preview"));
		return Reply.status(404);
	}

	/** Each made file is written once, so that its byte ranges can be served as a file's. */
	synchronized Reply bytes(String name, String type, byte[] bytes) throws Exception {
		File f = files.get(name);
		if (f == null) {
			f = File.createTempFile("media", name);
			f.deleteOnExit();
			Files.write(f.toPath(), bytes);
			files.put(name, f);
		}
		return Reply.file(f, type);
	}

	/** A few KB that stand for the picture: the same bytes for the same name, every time. */
	static byte[] filler(String seed, int size) throws Exception {
		byte[] out = new byte[size];
		byte[] block = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < size; i++)
			out[i] = (byte) (block[i % block.length] + i / block.length);
		return out;
	}

	static byte[] box(String type, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = body.length + 8;
		out.write(size >>> 24);
		out.write(size >>> 16);
		out.write(size >>> 8);
		out.write(size);
		out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(body);
		return out.toByteArray();
	}

	/** An MP4: its ftyp box, then a free box with a label and the filler. */
	static byte[] mp4(String id, String label) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(box("ftyp", "isom\0\0\0\1isommp41".getBytes(StandardCharsets.US_ASCII)));
		out.writeBytes(box("free", (label + " " + id + "\n").getBytes(StandardCharsets.US_ASCII)));
		out.writeBytes(box("mdat", filler(id, 3000)));
		return out.toByteArray();
	}

	/** A WMV: the ASF header GUID, the WMDRM header (UTF-16LE) that licence challenges are made from. */
	static byte[] wmv(String id) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 0x30, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11, (byte) 0xA6,
				(byte) 0xD9, 0x00, (byte) 0xAA, 0x00, 0x62, (byte) 0xCE, 0x6C });
		String kid = Base64.getEncoder().encodeToString(Arrays.copyOf(filler("kid" + id, 16), 16));
		out.writeBytes(("<WRMHEADER version=\"2.0.0.0\"><DATA><KID>" + kid + "</KID><LA_URL>" + LocalServer.BASE
				+ "licence</LA_URL></DATA></WRMHEADER>").getBytes(StandardCharsets.UTF_16LE));
		out.writeBytes(filler(id, 3000));
		return out.toByteArray();
	}

	/** An HLS playlist whose key line carries the SecureMedia protected control word. */
	static String playlist(String id) throws Exception {
		String pcw = Base64.getEncoder().encodeToString(Arrays.copyOf(filler("pcw" + id, 18), 18));
		return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\""
				+ LocalServer.BASE + "media/hlskey?pcw=" + pcw + "\"\n#EXTINF:10,\n" + id + "-0.ts\n#EXTINF:10,\n" + id
				+ "-1.ts\n#EXT-X-ENDLIST\n";
	}
}

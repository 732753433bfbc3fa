/*
 * Talks to a remote media service over HTTP to list video albums, page through an album's items,
 * fetch tracks and album art with the signed-in user's cookies, and upload videos. Album and item
 * reads build a URL from SERVICES_BASE_URI, fetch XML through HttpHelper, parse it and close the
 * stream in a finally block; item pages are also cached by URL. An upload is two ordered calls: a
 * metadata XML POST creates the file record, and its response supplies the ids and target for a
 * binary POST. Both album lookups store the "Mobile Uploads" album id in a shared static field.
 */
package com.pelvatix.mediamanager.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.Util;
import com.pelvatix.mediamanager.CacheManager;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.data.VideoAlbum;
import com.pelvatix.mediamanager.data.VideoItem;
import com.pelvatix.mediamanager.queue.QueueItem;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

/**
 * Holds only static members, so every call shares the one static field below and needs no
 * instance.
 */
public class VideoService {

    /**
     * Stays null until getVideoAlbums or getVideoAlbumID sees an album whose title is exactly
     * "Mobile Uploads"; it is never reset, so a later listing without that album keeps the old id.
     */
    static public String mobileUploadsAlbumId = null;

    /**
     * sortBy and sortOrder are pasted into the query string as given, so the server decides what
     * values are valid; the returned list is whatever the parser collected.
     */
    static public ArrayList<VideoAlbum> getVideoAlbums(String sortBy, String sortOrder)
            throws ClientProtocolException,
            IOException, SsoException, SAXException, ParserConfigurationException {
        String url = FVApplication.SERVICES_BASE_URI
                + "auth/mediaservice.svc/com/users/UserName/albums/type/VideoAlbum?fmt=xml&sortorder="
                + sortOrder + "&SortBy=" + sortBy + "&dojo.preventCache=1264380228170";

        InputStream is = HttpHelper.doGetReq(url);

        ArrayList<VideoAlbum> albums;
        // The stream is closed in finally so a parse failure does not leave the HTTP response
        // open; the exception still propagates to the caller.
        try {
            VideoAlbumParser parser = new VideoAlbumParser();
            parser.parse(is);

            albums = parser.list;
        } finally {
            is.close();
        }

        // There is no break, so every album is checked and the last one titled "Mobile Uploads"
        // wins if the title repeats.
        for (VideoAlbum a : albums) {
            if (a.title.equals("Mobile Uploads")) {
                mobileUploadsAlbumId = a.id;
            }
        }

        return albums;
    }

    /**
     * Fetches the same album listing without sort parameters and returns the id of the first album
     * whose title equals albumName, or null when none matches.
     */
    static public String getVideoAlbumID(String albumName) throws ClientProtocolException,
            IOException, SsoException, SAXException,
            ParserConfigurationException {
        String url = FVApplication.SERVICES_BASE_URI
                + "auth/mediaservice.svc/com/users/UserName/albums/type/VideoAlbum?fmt=xml&dojo.preventCache=1264380228170";

        InputStream is = HttpHelper.doGetReq(url);

        ArrayList<VideoAlbum> albums;
        try {
            VideoAlbumParser parser = new VideoAlbumParser();
            parser.parse(is);

            albums = parser.list;
        } finally {
            is.close();
        }

        // Because the loop returns on the first match, the shared id is updated only from albums
        // up to that point: for albums [A, Mobile Uploads, B] and albumName "A", it returns A's id
        // and leaves mobileUploadsAlbumId unchanged.
        for (VideoAlbum a : albums) {
            if (a.title.equals("Mobile Uploads")) {
                mobileUploadsAlbumId = a.id;
            }
            if (a.title.equals(albumName)) {
                return a.id;
            }
        }

        return null;
    }

    /**
     * Returns one page of an album's items, with type 4 passed as ftype in the URL.
     */
    static public ArrayList<VideoItem> getVideoItems(String albumID, int pageNo, int pageSize,
            String sortBy, String sortOrder,
            Boolean rebuildCache) throws ClientProtocolException, IOException, SAXException,
            ParserConfigurationException, SsoException {
        String url = getItemsUrl(4, albumID, pageNo, pageSize, sortBy,
                sortOrder);

        // The full URL is the cache key, so each album, page, page size and sort combination is
        // cached separately.
        ArrayList<VideoItem> items = null;
        if (!rebuildCache) {
            items = (ArrayList<VideoItem>) CacheManager.get(url);
        }

        // Only a cache miss or a forced rebuild reaches the network; a hit returns the cached list
        // directly.
        if (items == null) {
            InputStream is = HttpHelper.doGetReq(url);
            try {
                VideoItemParser parser = new VideoItemParser();
                parser.parse(is);
                items = parser.list;

                CacheManager.put(url, items);
            } finally {
                is.close();
            }
        }

        return items;
    }

    /**
     * Sends the SSO cookie store with the request and returns the response entity unread; the
     * caller owns it and must consume or close its content stream.
     */
    static public org.apache.http.HttpEntity getTrack(String trackUrl)
            throws ClientProtocolException, IOException {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(trackUrl);
        httpclient.setCookieStore(SsoService.getCookieStore(FVApplication.getAppContext()));
        HttpResponse response = httpclient.execute(httpget);
        return response.getEntity();
    }

    /**
     * Any failure, whether network, stream or decode, is printed and yields null;
     * BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    static public Bitmap getAlbumArt(String url) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        httpclient.setCookieStore(SsoService.getCookieStore(FVApplication.getAppContext()));
        Bitmap albumArt = null;
        try {
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            try {
                albumArt = BitmapFactory.decodeStream(content);
            } finally {
                content.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the client's connections are released once the
            // bitmap has been decoded or the attempt has failed.
            httpclient.getConnectionManager().shutdown();
        }
        return albumArt;
    }

    /**
     * The placeholders are filled in order: album id (%s), type, page number, page size (%d). For
     * albumId "abc", type 4, page 2 and size 20 this gives
     * ".../albums/abc?bGetAlbums=false&fmt=xml&ftype=4&sortorder=...&pageNo=2&pageSize=20&...".
     */
    static private String getItemsUrl(int type, String albumId, int pageNo, int pageSize,
            String sortBy, String sortOrder) {

        Logger.log("start getting album items pageNo #" + pageNo);

        String urlBase = FVApplication.SERVICES_BASE_URI
                + "auth/mediaservice.svc/com/users/UserName/albums/%s?"
                +
                "bGetAlbums=false"
                + "&fmt=xml"
                + "&ftype=%d" + "&sortorder=" + sortOrder + "&SortBy=" + sortBy
                + "&pageNo=%d"
                + "&pageSize=%d"
                + "&nonull=true&Enc=1&dojo.preventCache=1264392598150";

        return String.format(urlBase, albumId, type, pageNo, pageSize, sortBy,
                sortOrder);
    }

    // Escapes text placed inside the request XML; null is passed through unchanged.
    private static String escapeXml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Uploads in two steps that depend on each other, and any network or parse error propagates;
     * unlike the queue variant it checks no status code and removes nothing on failure.
     */
    static public void uploadVideo(String fileName, InputStream is)
            throws ClientProtocolException,
            IOException, SsoException, SAXException, ParserConfigurationException {

        // An upload needs the user name in its URLs, so a missing or empty name stops here before
        // any request is sent.
        if (SsoService.getUserName(FVApplication.getAppContext()) == null
                || SsoService.getUserName(FVApplication.getAppContext()).equals("")) {
            // throw exception because we don't have the user name
            throw new SsoException(SsoService.SSO_ERROR, "");
        }

        String createImageUri = String.format(
                FVApplication.SERVICES_BASE_URI + "auth/MediaService.svc/com/users/%s/upload",
                SsoService.getUserName(FVApplication.getAppContext()).trim());

        Logger.log("creating image with %s", createImageUri);

        // One timestamp from the default-locale short date-time format fills all four date fields,
        // so they always agree.
        String nowString = DateFormat.getInstance().format(new Date());

        String createImageXml = "<CreateFileReqContent>"
                + "<FileData>"
                + "<FileMetaData>"
                + "<FileMetaDataDetails>"
                + "<strMediaFileID/>"
                + "<strMediaGUIDFileName/>"
                + "<strSourceAccessPoint>MP007</strSourceAccessPoint>"
                + "<strMediaFileName>%s</strMediaFileName>"
                + "<strMediaExtension>3gp</strMediaExtension>"
                + "<strMediaType>VID</strMediaType>"
                + "<strFileSize>%d</strFileSize>"
                + "<dtmMediaCreateDate>%s</dtmMediaCreateDate>"
                + "<dtmCreateDate>%s</dtmCreateDate>"
                + "<dtmUpdateDate>%s</dtmUpdateDate>"
                + "<dtmClientUpdateDate>%s</dtmClientUpdateDate>"
                + "<strMediaTitle></strMediaTitle>"
                + "<strSourceLocation>%s</strSourceLocation>"
                + "<strTransactionID>%s</strTransactionID>"
                + "</FileMetaDataDetails>"
                + "</FileMetaData>" + "</FileData>" + "</CreateFileReqContent>";

        // is.available() is read as the file size before any bytes are consumed, because the
        // binary POST below reads the same stream. The title is XML-escaped, the source location
        // is "Android" and a random UUID becomes the transaction id.
        createImageXml = String.format(createImageXml, escapeXml(fileName), is.available(),
                nowString, nowString, nowString, nowString, "Android",
                UUID.randomUUID().toString());

        InputStream createImageStream = HttpHelper.doXmlPost(createImageUri,
                createImageXml);

        CreateItemParser cParser = new CreateItemParser();
        try {
            cParser.parse(createImageStream);
        } finally {
            createImageStream.close();
        }

        String baseUri = FVApplication.SERVICES_BASE_URI
                + "/auth/MMOLUpload/VaultUploadHandler.ashx";

        // A non-empty upload URL from the create response replaces the default handler address.
        if (cParser.uploadUrl != null && !cParser.uploadUrl.equals("")) {
            baseUri = cParser.uploadUrl;
        }

        // The file name, file id and transaction id come from the create response, so the second
        // request addresses the record the first one created.
        String uri = String
                .format(baseUri
                        + "?fmt=xml&filename=%s&fileext=mp4&filetype=4&uid=%s&ap=MP007&isnewfile=true&fileid=%s&tid=%s",
                        cParser.fileName,
                        SsoService.getUserName(FVApplication.getAppContext()).trim(),
                        cParser.fileID,
                        cParser.transId);

        Logger.log("sending image to %s", uri);

        InputStream uploadImageStream = HttpHelper.doBinaryPost(uri, is);

        // The upload response is parsed only so malformed XML raises an exception; nothing from
        // the parser is returned.
        VideoItemParser parser = new VideoItemParser();
        try {
            parser.parse(uploadImageStream);
        } finally {
            uploadImageStream.close();
        }

    }

    /**
     * Returns true only when both the create and the upload step report status "0". The queue item
     * ends up holding the status of the last step that ran.
     */
    static public boolean uploadVideo(QueueItem qItem, InputStream is,
            HttpHelper.ProgressUpdateListener updateListener) throws ClientProtocolException,
            IOException,
            SsoException, SAXException, ParserConfigurationException {

        if (SsoService.getUserName(FVApplication.getAppContext()) == null
                || SsoService.getUserName(FVApplication.getAppContext()).equals("")) {
            // throw exception because we don't have the user name
            throw new SsoException(SsoService.SSO_ERROR, "");
        }

        // The queue item's status comes from the creation step first, then the upload step's
        // status and message replace it.
        CreateItemParser cParser = createItem(qItem.itemTitle, is);
        qItem.serviceSatusCode = cParser.statusCode;
        qItem.serviceStatusMessage = cParser.message;

        boolean success = false;
        // A failed create skips the upload, so no bytes are sent for a record that does not exist.
        if ("0".equals(cParser.statusCode)) {
            ResponseItemParser rParser = uploadItem(is, cParser.userId, cParser.fileName,
                    cParser.fileID, cParser.transId, cParser.param, cParser.uploadUrl,
                    updateListener);
            qItem.serviceSatusCode = rParser.statusCode;
            qItem.serviceStatusMessage = rParser.message;
            if ("0".equals(rParser.statusCode)) {
                success = true;
            } else {
                // When the upload fails, the record created in the first step is deleted so no
                // empty file entry is left; the delete result is not checked.
                deleteItem(cParser.fileID, cParser.userId);
            }
        }

        return success;
    }

    /**
     * Builds the same metadata request as the single-call upload, but any exception becomes status
     * "1" on the returned parser instead of propagating.
     */
    private static CreateItemParser createItem(String fileName, InputStream is) {
        CreateItemParser cParser = new CreateItemParser();

        try {
            String createVideoUri = String.format(
                    FVApplication.SERVICES_BASE_URI + "auth/MediaService.svc/com/users/%s/upload",
                    SsoService.getUserName(FVApplication.getAppContext()).trim());

            Logger.log("creating video with %s", createVideoUri);

            String nowString = DateFormat.getInstance().format(new Date());

            String createVideoXml = "<CreateFileReqContent>"
                    + "<FileData>"
                    + "<FileMetaData>"
                    + "<FileMetaDataDetails>"
                    + "<strMediaFileID/>"
                    + "<strMediaGUIDFileName/>"
                    + "<strSourceAccessPoint>MP007</strSourceAccessPoint>"
                    + "<strMediaFileName>%s</strMediaFileName>"
                    + "<strMediaExtension>3gp</strMediaExtension>"
                    + "<strMediaType>VID</strMediaType>"
                    + "<strFileSize>%d</strFileSize>"
                    + "<dtmMediaCreateDate>%s</dtmMediaCreateDate>"
                    + "<dtmCreateDate>%s</dtmCreateDate>"
                    + "<dtmUpdateDate>%s</dtmUpdateDate>"
                    + "<dtmClientUpdateDate>%s</dtmClientUpdateDate>"
                    + "<strMediaTitle></strMediaTitle>"
                    + "<strSourceLocation>%s</strSourceLocation>"
                    + "<strTransactionID>%s</strTransactionID>"
                    + "</FileMetaDataDetails>"
                    + "</FileMetaData>" + "</FileData>" + "</CreateFileReqContent>";

            createVideoXml = String.format(createVideoXml, escapeXml(fileName), is.available(),
                    nowString, nowString, nowString, nowString, "Android",
                    UUID.randomUUID().toString());

            InputStream createVideoStream = HttpHelper.doXmlPost(createVideoUri, createVideoXml);

            // The response is read into a string so it can be logged before parsing; the string is
            // then turned back into bytes with the platform default charset.
            String resStr = Util.readStreamString(createVideoStream);

            Logger.log("Video Upload Service[CALL 1]" + resStr);

            cParser.parse(new ByteArrayInputStream(resStr.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
            cParser.statusCode = "1";
        }
        return cParser;
    }

    /**
     * Unlike the single-call upload, the uid comes from the create response and the extra param
     * value is sent as cxt; updateListener is handed to HttpHelper to report progress during the
     * binary POST.
     */
    private static ResponseItemParser uploadItem(InputStream is, String uid, String fileName,
            String fileID, String transID, String param, String uploadUrl,
            HttpHelper.ProgressUpdateListener updateListener) {
        ResponseItemParser rParser = new ResponseItemParser();
        try {
            String baseUri = FVApplication.SERVICES_BASE_URI + "/auth/MMOLUpload/VaultUploadHandler.ashx";
            if (uploadUrl != null && !uploadUrl.equals("")) {
                baseUri = uploadUrl;
            }
            String uri = String
                    .format(baseUri
                            +
                            "?fmt=xml&filename=%s&fileext=mp4&filetype=4&uid=%s&ap=MP007&isnewfile=true&fileid=%s&tid=%s&cxt=%s",
                            fileName, uid, fileID, transID, param);

            Logger.log("sending image to %s", uri);

            InputStream uploadVideoStream = HttpHelper.doBinaryPost(uri, is, updateListener);

            String resStr = Util.readStreamString(uploadVideoStream);

            Logger.log("Video Upload Service[CALL 2]" + resStr);

            rParser.parse(new ByteArrayInputStream(resStr.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
            rParser.statusCode = "1";
        }
        return rParser;
    }

    /**
     * Removes a created file record by id; uid goes into the URL path and fileId into the request
     * XML. Errors become status "1", and the parser is returned for callers that want the result.
     */
    private static ResponseItemParser deleteItem(String fileId, String uid) {
        ResponseItemParser dParser = new ResponseItemParser();
        try {
            String deleteItemXml = "<FileMetaData>" + "<FileMetaDataDetails>"
                    + "<strMediaFileID>%s</strMediaFileID>"
                    + "</FileMetaDataDetails>" + "</FileMetaData>";

            String deleteItemUri = String.format(FVApplication.SERVICES_BASE_URI
                    + "auth/MediaService.svc/com/users/%s/files/delete", uid);

            Logger.log("sending image to %s", deleteItemUri);

            InputStream deleteImageStream = HttpHelper.doXmlPost(deleteItemUri,
                    String.format(deleteItemXml, fileId));

            String resStr = Util.readStreamString(deleteImageStream);

            Logger.log("Video Upload Service[CALL 3]" + resStr);

            dParser.parse(new ByteArrayInputStream(resStr.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
            dParser.statusCode = "1";
        }
        return dParser;
    }
}

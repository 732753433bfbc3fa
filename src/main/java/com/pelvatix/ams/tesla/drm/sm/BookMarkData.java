/*
 * Stores playback positions per user and per video in an XML file in the app's private files
 * directory, shaped as UserList/USER(ID, VIDEOS/VIDEO(URL, POS)). GetBookMarkPos parses the file
 * and finds the POS by XPath, returning 0 when the file is missing or empty, has no match, or
 * cannot be read. SetBookMarkPos loads the tree or starts a new one, adds or updates the matching
 * entry or removes it when the position is 0, and then rewrites the whole file. Both methods build
 * the same path and pass IDs and URLs through xpathLiteral before putting them into XPath
 * predicates. The file itself is the only state kept between calls.
 */
package com.pelvatix.ams.tesla.drm.sm;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class is an abstraction to access bookmark related data
 * 
 */
public class BookMarkData
{
    private static final String logtitle = "MSC_HLS_VOD_tester:BookMarkData";
    
    /**
     * Both methods resolve this name under Context.getFilesDir(), so a bookmark written by one is
     * the file read by the other.
     */
    private static final String HLS_BOOKMARK_FILE = "mm_msv_sm_bookmark.XML";
    
    /**
     * Quotes a value as an XPath string literal, using concat() when it holds both quote kinds
     */
    private static String xpathLiteral(String value)
    {
        // String.valueOf turns a null argument into the text "null", so a null ID or URL is
        // matched as that four-letter word rather than throwing.
        String text = String.valueOf(value);
        // With no double quote, the value is wrapped in double quotes, for example abc becomes
        // "abc".
        if (text.indexOf('"') < 0)
        {
            return "\"" + text + "\"";
        }
        // With a double quote but no single quote, single quotes are used, for example a"b becomes
        // 'a"b'.
        if (text.indexOf('\'') < 0)
        {
            return "'" + text + "'";
        }
        // Each double quote is split out as its own single-quoted piece, so a"b'c becomes
        // concat("a",'"',"b'c"), which rebuilds the original text inside XPath.
        return "concat(\"" + text.replace("\"", "\",'\"',\"") + "\")";
    }
    
    /**
     * Returns the bookmark position if already exists for the video
     * 
     * @param userID
     * @param videoURL
     * @return position
     */
    public static long GetBookMarkPos(Context ct, String userID, String videoURL)
    {
        // Stays 0 whenever the file is absent, or an exception ends the lookup before the
        // assignment below.
        long ret = 0;
        
        Log.d(logtitle, "GetBookMarkPos: " + HLS_BOOKMARK_FILE);
        String HLS_BOOKMARK_FILEPATH = ct.getFilesDir().toString() + "/" + HLS_BOOKMARK_FILE;

        Log.d(logtitle, "GetBookMarkPos: " + HLS_BOOKMARK_FILEPATH);
        File xmlhlsConfigFile = new File(HLS_BOOKMARK_FILEPATH);

        if (xmlhlsConfigFile.exists())
        {
            // A zero-length file is treated as holding no bookmarks and is not parsed.
            if (xmlhlsConfigFile.length() == 0)
            {
                return 0;
            }
            
            try
            {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(xmlhlsConfigFile);

                XPath xpath = XPathFactory.newInstance().newXPath();
                // XPathConstants.NODE yields the first match in document order, so if duplicate
                // USER or VIDEO entries exist, only the first is read.
                String expression = "/UserList/USER[ID=%s]/VIDEOS/VIDEO[URL=%s]";
                expression = String.format(expression, xpathLiteral(userID), xpathLiteral(videoURL));

                Node nodeVideo = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);
                if (nodeVideo == null)
                {
                    return 0;
                }
                Node nodePos = (Node) xpath.evaluate("POS", nodeVideo, XPathConstants.NODE);
                if (nodePos == null)
                {
                    return 0;
                }
                // Non-numeric POS text makes Long.valueOf throw NumberFormatException, which the
                // Throwable handler below catches, so ret stays 0.
                ret = Long.valueOf(nodePos.getTextContent()).longValue();
            }
            catch (XPathExpressionException e)
            {
                e.printStackTrace();
            }
            catch (Throwable e)
            {
                // Catches parse, I/O and number-format failures alike, so the caller gets 0
                // instead of an exception.
                e.printStackTrace();
            }
        }

        return ret;

    }

    /**
     * Sets the bookmark position for the video, creating the entry if needed;
     * a position of 0 removes an existing entry
     * 
     * @param mac user ID
     * @param videoURL
     * @param pos
     */
    public static void SetBookMarkPos(Context ct, String mac, String videoURL, long pos)
    {
        Log.d(logtitle, "***SetBookMarkPos***");
        
        String HLS_BOOKMARK_FILEPATH = ct.getFilesDir().toString() + "/" + HLS_BOOKMARK_FILE;

        Log.d(logtitle, "SetBookMarkPos: " + HLS_BOOKMARK_FILEPATH);

        File xmlhlsConfigFile = new File(HLS_BOOKMARK_FILEPATH);

        // One builder serves both cases: creating a fresh document or parsing the existing file.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        try
        {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e1)
        {
            e1.printStackTrace();
        }
        Document document = null;
        Node root = null;
        boolean bEmptyFile = false;

        // Both a missing file and a zero-length file lead to a new tree with a bare UserList root.
        if (xmlhlsConfigFile.exists())
        {
            if (xmlhlsConfigFile.length() == 0)
            {
                bEmptyFile = true;
            }
        }
        else
        {
            bEmptyFile = true;
        }

        if (bEmptyFile)
        {
            document = documentBuilder.newDocument();
            root = document.createElement("UserList");
            document.appendChild(root);
        }
        else
        {
            try
            {
                document = documentBuilder.parse(xmlhlsConfigFile);
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // If parsing failed, the code starts with an empty UserList, and the write at the end
            // then replaces the unreadable file with this new tree.
            if (document == null)
            {
                document = documentBuilder.newDocument();
                document.appendChild(document.createElement("UserList"));
            }

            // normalize() merges adjacent text nodes, so ID and URL text compares as a single
            // string in the XPath predicates.
            document.getDocumentElement().normalize();
            root = document.getDocumentElement();
        }

        XPath xpath = XPathFactory.newInstance().newXPath();
        String expression = "/UserList/USER[ID=%s]";
        expression = String.format(expression, xpathLiteral(mac));

        Node nodeUser = null;
        Node nodeId = null;
        try
        {
            // Looks up the user by exact ID text; a null result means this user has no entry yet.
            nodeUser = (Node) xpath.evaluate(expression, document, XPathConstants.NODE);
        }
        catch (XPathExpressionException e1)
        {
            e1.printStackTrace();
        }
        if (nodeUser == null)
        {
            // Builds the complete USER/ID + VIDEOS/VIDEO(URL, POS) subtree in one go; this branch
            // writes the position even when pos is 0.
            nodeUser = document.createElement("USER");
            nodeId = document.createElement("ID");
            CharSequence sIDNew = mac;
            // An empty ID is stored as a single space, so the ID element always has a text child.
            if (mac.length() == 0)
            {
                sIDNew = " ";
            }
            nodeId.appendChild(document.createTextNode(sIDNew.toString()));
            nodeUser.appendChild(nodeId);

            Node nodeVideos = document.createElement("VIDEOS");
            Node nodeVideo = document.createElement("VIDEO");
            Node nodeURL = document.createElement("URL");
            String sURLNew = videoURL;
            if (videoURL.length() == 0)
            {
                sURLNew = " ";
            }
            nodeURL.appendChild(document.createTextNode(sURLNew));
            nodeVideo.appendChild(nodeURL);

            Node nodePos = document.createElement("POS");
            nodePos.appendChild(document.createTextNode(String.valueOf(pos)));
            nodeVideo.appendChild(nodePos);

            nodeVideos.appendChild(nodeVideo);

            nodeUser.appendChild(nodeVideos);

            root.appendChild(nodeUser);
        }
        else
        {
            // The path is relative to nodeUser, so it searches only this user's videos.
            String expressionVideo = "VIDEOS/VIDEO[URL=%s]";
            expressionVideo = String.format(expressionVideo, xpathLiteral(videoURL));

            Node nodeVideo = null;
            Node nodePos = null;

            try
            {
                nodeVideo = (Node) xpath.evaluate(expressionVideo, nodeUser, XPathConstants.NODE);
            }
            catch (XPathExpressionException e1)
            {
                e1.printStackTrace();
            }

            if (nodeVideo == null)
            {
                Node nodeVideos = null;
                try
                {
                    // The new VIDEO goes under the user's existing VIDEOS element, which this code
                    // creates together with every USER.
                    nodeVideos = (Node) xpath.evaluate("VIDEOS", nodeUser, XPathConstants.NODE);
                }
                catch (XPathExpressionException e)
                {
                    e.printStackTrace();
                }
                nodeVideo = document.createElement("VIDEO");
                Node nodeURL = document.createElement("URL");
                CharSequence sURLNew = videoURL;
                if (videoURL.length() == 0)
                {
                    sURLNew = " ";
                }

                nodeURL.appendChild(document.createTextNode(sURLNew.toString()));
                nodeVideo.appendChild(nodeURL);
                nodePos = document.createElement("POS");
                nodePos.appendChild(document.createTextNode(String.valueOf(pos)));
                nodeVideo.appendChild(nodePos);
                nodeVideos.appendChild(nodeVideo);
            }
            else
            {
                try
                {
                    nodePos = (Node) xpath.evaluate("POS", nodeVideo, XPathConstants.NODE);
                }
                catch (XPathExpressionException e)
                {
                    e.printStackTrace();
                }
                // A position of 0 removes the whole VIDEO entry instead of storing 0; reading it
                // back then also gives 0.
                if (pos == 0)
                {
                    Node nodeVideos = null;
                    try
                    {
                        nodeVideos = (Node) xpath.evaluate("VIDEOS", nodeUser, XPathConstants.NODE);
                    }
                    catch (XPathExpressionException e)
                    {
                        e.printStackTrace();
                    }
                    nodeVideos.removeChild(nodeVideo);
                }
                else if (nodePos != null)
                {
                    // The POS element is replaced rather than its text edited; a VIDEO without a
                    // POS child is left unchanged.
                    Node nodePosNew = document.createElement("POS");
                    nodePosNew.appendChild(document.createTextNode(String.valueOf(pos)));

                    nodeVideo.replaceChild(nodePosNew, nodePos);
                }

            }

        }

        // The entire document is serialised on every call, even when nothing changed.
        DOMSource xmlSource = new DOMSource(document);
        StreamResult outputTarget = null;

        try
        {
            // FileOutputStream truncates the existing file, so the transform fully replaces its
            // old contents.
            outputTarget = new StreamResult(new FileOutputStream(xmlhlsConfigFile));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // write xml tree to the xmlFile
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transFormer = null;
        try
        {
            transFormer = transFactory.newTransformer();
            // Output is UTF-8 and indented, with the XML declaration kept.
            transFormer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transFormer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
        }
        try
        {
            transFormer.transform(xmlSource, outputTarget);
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (outputTarget != null)
                {
                    // StreamResult does not close the stream it was given, so the FileOutputStream
                    // is closed here after the transform, whether or not it succeeded.
                    outputTarget.getOutputStream().close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}

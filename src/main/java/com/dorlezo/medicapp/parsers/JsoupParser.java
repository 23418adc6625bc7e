/*
 * Rewrites an HTML content page for display in a WebView and collects its images and tables as
 * Asset objects. The intended order is setFilesPath and setContent, which parses the HTML into
 * doc, then setWebViewStringContent, which wraps the body, rewrites images and then tables, and
 * returns the altered HTML; getAssets then returns the list built along the way. assets and
 * assetCount keep growing across pages until createNewAssetList resets them, so default asset
 * names are numbered across those pages. AddSpanTags stands apart: it parses a given HTML string
 * and highlights a search keyword in it.
 */
package com.dorlezo.medicapp.parsers;

import android.text.TextUtils;
import android.util.Base64;

import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.models.Asset;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * This class is used for parsing Document html and applies necessary changes to it
 * Class also helps to parse the assets in the html document
 */
public class JsoupParser {
    /**
     * Replaced by each setContent and changed in place by setWebViewStringContent.
     */
    private Document doc;
    private String name, slug, color, filesPath;
    private List<Asset> assets = new ArrayList<>();
    /**
     * Counts images and tables added since the last reset; it supplies the n in the default names
     * "Image n" and "Table-n".
     */
    private int assetCount = 0;

    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }

    public void setContent(String color, String name, String content, String slug) {
        this.color = color;
        this.name = name;
        this.slug = slug;
        // Jsoup.parse always builds html, head and body elements, so addScriptsAndDivTags can rely
        // on finding head and body.
        this.doc = Jsoup.parse(content);
    }

    public void createNewAssetList() {
        assetCount = 0;
        this.assets = new ArrayList<>();
    }

    public String setWebViewStringContent() {
        addScriptsAndDivTags();
        // Images are rewritten before tables are selected, so a table asset stores its images with
        // local paths. The image buttons are inserted as DataNodes, raw text rather than elements,
        // so the table select does not pick them up.
        parseImages(doc.select("img[src]"));
        parseTables(doc.select("table"));
        return doc.toString();
    }

    /**
     * Renames the original body to div#accordion and moves it into a fresh body placed after head.
     * appendChild detaches it from its old parent, so the document keeps a single body, and the
     * scripts loaded in head act on the accordion container.
     */
    private void addScriptsAndDivTags() {
        Element old = doc.select("body").first();
        Element head = doc.select("head").first();
        head.append("<link href='file:///android_asset/jquery-ui-1.8.9.custom/jquery-ui-1.8.9.custom.css' type='text/css' media='all' rel='stylesheet'/>" +
                "<link href='file:///android_asset/style.css' type='text/css' media='all' rel='stylesheet'/>" +
                "<script type='text/javascript' src='file:///android_asset/js/jquery-1.4.3.min.js'></script>" +
                "<script type='text/javascript' src='file:///android_asset/js/jquery-ui-1.8.13.custom.min.js'></script>" +
                "<script type='text/javascript' src='file:///android_asset/js/jquery.multi-open-accordion-1.5.3.min.js'></script>" +
                "<script type='text/javascript' src='file:///android_asset/js/javaScript.js'></script>");
        Element newBody = doc.createElement("body");
        old.tagName("div");
        old.attr("id", "accordion");
        newBody.appendChild(old);
        head.after(newBody);
    }

    /**
     * tableNum restarts at 1 on each call. For example, slug "intro" gives "t_intro 2" for the
     * second table. Without a table_name attribute the name uses assetCount, so after three
     * earlier images the first table becomes "Table-4 in" plus the page name.
     */
    private void parseTables(Elements tables) {
        if (tables != null) {
            int tableNum = 1;
            for (Element element : tables) {
                Asset asset = new Asset();
                // The asset stores the table HTML as it was before the replacement below.
                String tableString = element.toString() + "<br/><br/><br/><br/>";
                asset.setContent(tableString);
                asset.setColor(color);
                int base = 10000;
                // The ceiling of a random value below 10000 gives an id of at most 10000; the id
                // does not depend on the content.
                asset.id = (int) Math.ceil(Math.random() * base);
                asset.isAsset = Asset.ASSET_TYPE_TABLE;
                asset.keywords = element.attr("keywords");
                String tableName = element.attr("table_name");
                asset.slug = "t_" + slug + " " + tableNum;
                if (!TextUtils.isEmpty(tableName)) {
                    asset.name = tableName;
                } else {
                    asset.name = "Table-" + (assetCount + 1) + " in " + name;
                }
                String inline = element.attr("inline");
                String block = "<p><table class = table-btn  onClick=\"window.location='table://" + asset.slug + "';\"><tr><td style = 'padding-left: 10px !important'>" + asset.name + "</td>" + "<td class = 'td_border'><img src ='file:///android_asset/tableicon.png' class = 'table-img'/> </td></tr></table></p>";
                if ((!TextUtils.isEmpty(inline) && inline.contentEquals("false")) || TextUtils.isEmpty(inline)) {
                    element.replaceWith(new DataNode(block, ""));
                } else {
                    Element newE = doc.createElement("div");
                    newE.attr("class", "inlineTableWrapper");
                    newE.attr("onclick", "window.location ='table://" + asset.slug + "';");
                    // replaceWith first puts the wrapper at the table's position, and appendChild
                    // then moves the table inside it. In the opposite order the table would be
                    // detached and its position lost.
                    element.replaceWith(newE);
                    newE.appendChild(element);
                }
                assets.add(asset);
                assetCount++;
                tableNum++;
            }
        }
    }

    /**
     * A data: URI is decoded, written to images/<hash>.png, and its slug becomes the absolute path
     * without the leading slash. A missing comma, bad Base64 or a write failure is reported, and
     * the image is then skipped: it stays unchanged and no asset is added. Any other src maps to
     * its last segment; for example, "/img/a/b.png" keeps the slug "img/a/b.png" and gets the path
     * filesPath + "/images/b.png".
     */
    private void parseImages(Elements images) {
        for (Element entry : images) {
            Asset asset = new Asset();
            String slug = entry.attr("src");
            if (slug.startsWith("/")) {
                slug = slug.substring(1, slug.length());
            }
            String path;
            if (slug.startsWith("data:")) {
                String data[] = slug.split(",");
                try {
                    byte[] imageByteArray = Base64.decode(data[1], Base64.DEFAULT);
                    File imageFile = new File(filesPath, String.format(Locale.ENGLISH, "/images/%d.png", data[1].hashCode()));
                    try (FileOutputStream out = new FileOutputStream(imageFile)) {
                        out.write(imageByteArray);
                    }
                    path = imageFile.getAbsolutePath();
                    slug = path.substring(1);
                } catch (Exception exception) {
                    CrashReportManager crashReportManager = CrashReportManager.getInstance();
                    if (crashReportManager != null)
                        crashReportManager.captureError(exception);
                    continue;
                }
            } else {
                path = filesPath + "/images/" + slug.substring(slug.lastIndexOf("/") + 1, slug.length());
            }
            entry.attr("src", path);
            entry.attr("style", "px; border:1px solid #000000;");
            String imageNameFromContent = entry.attr("image_name");
            if (!TextUtils.isEmpty(imageNameFromContent)) {
                asset.name = imageNameFromContent;
            } else {
                asset.name = "Image " + (assetCount + 1) + " in " + name;
            }
            String s = String.format("<table class=table-btn onClick=\"window.location='img://%s';\">\n" +
                            "    <tr>\n" +
                            "        <td style='padding-left: 10px !important' ;>%s</td>\n" +
                            "        <td class='td_border'><img src='file:///android_asset/imageicon.png' class='table-img'/>\n" +
                            "        </td>\n" +
                            "    </tr>\n" +
                            "</table>",
                    slug, asset.name);
            // Taken after src and style are rewritten, so the stored HTML points at the local
            // file, and before the onclick is added.
            asset.setContent(entry.toString() + "<br/><br/><br/><br/>");
            String inline = entry.attr("inline");
            if ((!TextUtils.isEmpty(inline) && inline.contentEquals("false"))) {
                entry.replaceWith(new DataNode(s, ""));
            } else {
                entry.attr("onclick", "window.location ='img://" + slug + "';");
            }
            asset.keywords = entry.attr("keywords");
            asset.setColor(color);
            int base = 10000;
            asset.id = (int) Math.ceil(Math.random() * base);
            asset.slug = slug;
            asset.isAsset = Asset.ASSET_TYPE_IMAGE;
            assets.add(asset);
            assetCount++;
        }
    }

    public String getName() {
        return name;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    /**
     * The default locale is used to lower-case both the keyword and the text in the containment
     * checks.
     */
    private static final Locale locale = Locale.getDefault();

    /**
     * Wraps each case-insensitive match of keyword in a highlight span. The keyword is quoted so
     * its regex characters match literally, and each match keeps its original casing. img and
     * table elements are never rewritten.
     */
    public String AddSpanTags(String data, String keyword) {
        ArrayList<Integer> headers_list = new ArrayList<>();
        Document doctag = Jsoup.parse(data);
        // getAllElements includes body itself, which the loop skips. An element can be reached
        // twice, once as a child and once on its own; the span guard in addSpanTags keeps that
        // second pass from wrapping again.
        Elements els = doctag.body().getAllElements();
        for (Element element : els) {
            if (!element.tag().toString().equals("body")) {
                if (element.childNodes().size() > 0) {
                    for (Element child : element.children()) {
                        String text = child.text();
                        // The check uses child.text(), which includes descendant text, but
                        // addSpanTags changes only the child's own text nodes; deeper matches are
                        // handled when their elements are visited.
                        if (!(child.tag().toString().equals("img") || child.tag().toString().equals("table"))) {
                            if (text.toLowerCase(locale).contains(keyword.toLowerCase(locale))) {
                                addSpanTags(child, keyword);
                            }
                        }
                    }
                } else {
                    if (!(element.tag().toString().equals("img") || element.tag().toString().equals("table"))) {
                        if (element.text().toLowerCase(locale).contains(keyword.toLowerCase(locale))) {
                            addSpanTags(element, keyword);
                        }
                    }

                }
            }
        }
        int count = 0;
        for (int i = 2; i < els.size(); i++) {
            if (els.get(i).tagName().equals("h2")) {
                count++;
            }
            if ((els.get(i).text().contains(keyword) && !els.get(i).tagName().equals("h2") && !headers_list.contains(count))) {
                headers_list.add(count);
            }
        }
        // Serializes the whole document, including the html, head and body wrappers that
        // Jsoup.parse adds.
        return doctag.toString();
    }

    /**
     * Wraps the matches in the element's own text nodes only, so attributes are left alone. A
     * highlight span, met again when its parent is visited, is not wrapped again.
     */
    private static void addSpanTags(Element element, String keyword) {
        if (element.tagName().equals("span") && element.id().equals("first")) {
            return;
        }
        // For example, keyword "a+b" and text "A+B c" give "<span ...>A+B</span> c", because the
        // quoted + is matched literally.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        for (TextNode textNode : element.textNodes()) {
            String text = textNode.getWholeText();
            Matcher matcher = pattern.matcher(text);
            StringBuilder html = new StringBuilder();
            int end = 0;
            while (matcher.find()) {
                // before(String) parses its argument as HTML, while getWholeText is unescaped, so
                // each piece is escaped to make characters like < stay text.
                html.append(Entities.escape(text.substring(end, matcher.start())))
                        .append("<span id = 'first' style ='background-color:#fbaf5d;'>")
                        .append(Entities.escape(matcher.group())).append("</span>");
                end = matcher.end();
            }
            // end stays 0 only when nothing matched, and then the node is left untouched.
            // Inserting before and then removing puts the new nodes where the original text stood.
            if (end > 0) {
                textNode.before(html.append(Entities.escape(text.substring(end))).toString());
                textNode.remove();
            }
        }
    }
}

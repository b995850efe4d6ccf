/*
 * Converts an HTML string into an Android Spanned: each call builds a new TagSoup Parser set to
 * use one shared HTMLSchema, then passes the source, image getter, tag handler, parser and flags
 * to SpannedBuilder. The one-argument form uses flags 0 and null callbacks.
 */
package app.html;

import android.text.Html;
import android.text.Spanned;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class TagSoupHtml {

    // Holds the shared schema, created lazily on first use.
    private static class ParserHolder {
        private static final HTMLSchema parser = new HTMLSchema();
    }

    @Deprecated
    public static Spanned fromHtml(String source) {
        return fromHtml(source, 0, null, null);
    }

    public static Spanned fromHtml(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        Parser reader = new Parser();

        try {
            // The schema property must be set before building, and a refused property is rethrown
            // as an unchecked RuntimeException.
            reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", ParserHolder.parser);
        } catch (SAXNotRecognizedException e) {
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }

        return new SpannedBuilder(source, imageGetter, tagHandler, reader, flags).build();
    }
}

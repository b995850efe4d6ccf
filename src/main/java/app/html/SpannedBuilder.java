/*
 * Builds a Spanned from HTML by acting as the SAX ContentHandler of a TagSoup parser. build()
 * starts the parse, and the parser calls startElement, characters and endElement in document
 * order. Known inline tags push an Open entry holding their start offset and span. The span is set
 * over the text written in between once the matching end tag pops it. Block tags add line breaks
 * before and after their text, text collapses white space as it is appended, and tags the switch
 * does not handle go to the optional TagHandler. All output accumulates in the single builder out.
 */
package app.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Turns the HTML that TagSoup parses into a Spanned: text styles, colours, links, images and line
 * breaks. Tags it does not know go to the TagHandler, if one is given.
 */
class SpannedBuilder implements ContentHandler {

    /**
     * The markup parsed by build.
     */
    private final String source;
    private final Html.ImageGetter imageGetter;
    private final Html.TagHandler tagHandler;
    /**
     * Receives this object as its content handler in build, and is passed to the TagHandler as the
     * XMLReader.
     */
    private final Parser reader;
    /**
     * Only compared with FROM_HTML_MODE_LEGACY, to choose how many line breaks separate blocks.
     */
    private final int flags;
    private final SpannableStringBuilder out = new SpannableStringBuilder();
    /**
     * Stack of started tags with the innermost on top. push and pop work at the head, and
     * iteration also runs from the head.
     */
    private final Deque<Open> openTags = new ArrayDeque<>();

    /** A tag that has started, with where its text starts and what span it gets at its end. */
    private static class Open {
        final String tag;
        final int start;
        /**
         * May be null for block tags, unparsable colours or links without href. The entry is still
         * pushed so that its end tag can be matched.
         */
        final Object span;

        Open(String tag, int start, Object span) {
            this.tag = tag;
            this.start = start;
            this.span = span;
        }
    }

    SpannedBuilder(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler,
                   Parser reader, int flags) {
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.reader = reader;
        this.flags = flags;
    }

    /**
     * Registers this object as handler before parsing, because the callbacks write into out. Parse
     * errors come back wrapped in a RuntimeException. The builder itself is returned.
     */
    Spanned build() {
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(source)));
        } catch (IOException | SAXException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Lower-cased with Locale.ROOT so "BR" and "Br" match the cases below the same way under
        // any device locale.
        String tag = localName.toLowerCase(Locale.ROOT);
        switch (tag) {
            case "br":
                // br writes its break at once and pushes nothing, which is why endElement returns
                // early for it.
                out.append('\n');
                break;
            case "p":
            case "div":
            case "li":
            case "blockquote":
                // The breaks are added before the push, so the recorded start lies after them and
                // the block's own text begins there.
                startBlock();
                openTags.push(new Open(tag, out.length(), null));
                break;
            case "h1": case "h2": case "h3": case "h4": case "h5": case "h6":
                startBlock();
                // The level comes from the second character, for example "h1" gives 0 and size
                // 1.5f, and "h6" gives 5 and size 1f.
                openTags.push(new Open(tag, out.length(), new RelativeSizeSpan(HEADING_SIZES[tag.charAt(1) - '1'])));
                break;
            case "b":
            case "strong":
                openTags.push(new Open(tag, out.length(), new StyleSpan(Typeface.BOLD)));
                break;
            case "i":
            case "em":
            case "cite":
            case "dfn":
                openTags.push(new Open(tag, out.length(), new StyleSpan(Typeface.ITALIC)));
                break;
            case "u":
                openTags.push(new Open(tag, out.length(), new UnderlineSpan()));
                break;
            case "s":
            case "strike":
            case "del":
                openTags.push(new Open(tag, out.length(), new StrikethroughSpan()));
                break;
            case "sup":
                openTags.push(new Open(tag, out.length(), new SuperscriptSpan()));
                break;
            case "sub":
                openTags.push(new Open(tag, out.length(), new SubscriptSpan()));
                break;
            case "big":
                openTags.push(new Open(tag, out.length(), new RelativeSizeSpan(1.25f)));
                break;
            case "small":
                openTags.push(new Open(tag, out.length(), new RelativeSizeSpan(0.8f)));
                break;
            case "tt":
                openTags.push(new Open(tag, out.length(), new TypefaceSpan("monospace")));
                break;
            case "font":
                openTags.push(new Open(tag, out.length(), colorSpan(attributes.getValue("", "color"))));
                break;
            case "span":
                // Only the color property of the style attribute is used. Other properties are
                // ignored.
                openTags.push(new Open(tag, out.length(), colorSpan(styleColor(attributes.getValue("", "style")))));
                break;
            case "a":
                String href = attributes.getValue("", "href");
                // A link without href is still pushed, with no span, so its closing tag matches
                // it.
                openTags.push(new Open(tag, out.length(), href == null ? null : new URLSpan(href)));
                break;
            case "img":
                // Images push nothing, because the placeholder character is written and spanned
                // right here.
                addImage(attributes.getValue("", "src"));
                break;
            default:
                if (tagHandler != null) {
                    // Unhandled start tags reach the TagHandler with opening true and the live
                    // builder, so it can append text or mark positions.
                    tagHandler.handleTag(true, tag, out, reader);
                }
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.ROOT);
        // These two tags were never pushed, so there is nothing to pop for them.
        if (tag.equals("br") || tag.equals("img")) {
            return;
        }
        boolean known = false;
        for (Open open : openTags) {
            if (open.tag.equals(tag)) {
                known = true;
                break;
            }
        }
        // An end tag with no matching open entry goes to the TagHandler as a closing tag. This
        // covers unhandled tags and stray closes.
        if (!known) {
            if (tagHandler != null) {
                tagHandler.handleTag(false, tag, out, reader);
            }
            return;
        }
        Open open;
        // Pops down to the matching tag and closes any tags left open inside it. For
        // "<b><i>x</b>", the end of b first sets italic and then bold over x. A later </i> then
        // finds no entry.
        do {
            open = openTags.pop();
            // Empty ranges get no span, so an element without text leaves no mark.
            if (open.span != null && open.start < out.length()) {
                out.setSpan(open.span, open.start, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } while (!open.tag.equals(tag));
        // The commas around the name prevent partial matches: ",b," is not found, while a plain
        // "b" would match inside "blockquote".
        if (BLOCKS.contains("," + tag + ",")) {
            endBlock();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Runs of white space read as one space, and none is kept at the start of a line.
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                int len = out.length();
                // An empty builder counts as ending in a line break, so leading white space is
                // dropped. For example, " a \n b" becomes "a b".
                char last = len == 0 ? '\n' : out.charAt(len - 1);
                if (last != ' ' && last != '\n') {
                    out.append(' ');
                }
            } else {
                out.append(c);
            }
        }
    }

    /**
     * Indexed by heading level minus one.
     */
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};
    private static final String BLOCKS = ",p,div,li,blockquote,h1,h2,h3,h4,h5,h6,";

    /** Blocks are set apart by an empty line, or by one line break in the compact mode. */
    private int blockBreaks() {
        // Legacy mode gives 2, which leaves an empty line between blocks. Any other flags value
        // gives 1.
        return flags == Html.FROM_HTML_MODE_LEGACY ? 2 : 1;
    }

    private void startBlock() {
        // Both block ends use breakLines, which only tops up existing breaks, so adjacent blocks
        // do not pile up extra empty lines.
        breakLines(blockBreaks());
    }

    private void endBlock() {
        breakLines(blockBreaks());
    }

    /**
     * Counts the trailing newlines and appends only the missing ones. For example, "abc\n" with
     * count 2 gets one more. An empty builder gets none, so the text never starts with blank
     * lines.
     */
    private void breakLines(int count) {
        int len = out.length();
        if (len == 0) {
            return;
        }
        int have = 0;
        while (have < len && out.charAt(len - 1 - have) == '\n') {
            have++;
        }
        for (int i = have; i < count; i++) {
            out.append('\n');
        }
    }

    private void addImage(String src) {
        // Without a getter, a src or a drawable, the image is skipped entirely and leaves no
        // placeholder.
        Drawable drawable = imageGetter != null && src != null ? imageGetter.getDrawable(src) : null;
        if (drawable == null) {
            return;
        }
        int len = out.length();
        // U+FFFC, the object replacement character, is the single character that the ImageSpan
        // draws over.
        out.append('\uFFFC');
        out.setSpan(new ImageSpan(drawable, src), len, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static Object colorSpan(String color) {
        // Missing or blank colours give no span.
        if (color == null || color.trim().isEmpty()) {
            return null;
        }
        try {
            return new ForegroundColorSpan(Color.parseColor(color.trim()));
        } catch (IllegalArgumentException e) {
            // Color.parseColor throws IllegalArgumentException for unknown colours. That text is
            // then left uncoloured and the parse carries on.
            return null;
        }
    }

    /** The colour of a style attribute such as "color:#ff0000; font-size:12px". */
    private static String styleColor(String style) {
        if (style == null) {
            return null;
        }
        // The property name is trimmed and compared whole, so "background-color" does not match.
        // The value comes back untrimmed, and colorSpan trims it.
        for (String part : style.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase("color")) {
                return part.substring(colon + 1);
            }
        }
        return null;
    }

    /**
     * The remaining ContentHandler callbacks are required by the interface and do nothing here.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    /**
     * Not kept: the white space that matters arrives through characters and is collapsed there.
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}

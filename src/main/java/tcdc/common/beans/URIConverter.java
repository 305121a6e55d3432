/*
 * Lets XStream store a java.net.URI as one text value: marshal writes the URI's string form, and
 * unmarshal parses that text back, so a round trip gives an equal URI.
 */
package tcdc.common.beans;

import java.net.URI;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a java.net.URI as its string form in XStream snapshots, and reads it back.
 */
public class URIConverter implements Converter {

    public boolean canConvert(Class type) {
        return URI.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.setValue(source.toString());
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // URI.create throws IllegalArgumentException on text that is not a valid URI, so a bad
        // snapshot fails here rather than giving null.
        return URI.create(reader.getValue());
    }
}

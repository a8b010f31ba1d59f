/*
 * Reads and writes XML-RPC documents for both ends of a call. Incoming documents are parsed into a
 * DOM, checked for the expected root, and walked by parseValue into String, Integer, Boolean,
 * Double, Object[] or RpcStruct. fieldAccess then converts these to declared types. Outgoing
 * values take the reverse path: fieldAccess makes them plain, appendValue builds the XML text, and
 * write encodes it.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcSerializationException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler.RpcTarget;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML-RPC: methodCall and methodResponse documents with the value types string, i4/int, boolean,
 * double, array and struct; beans travel as structs (see IFieldAccess).
 */
public class XmlRequestResponseProcessor implements IRequestResponseProcessor {

    /**
     * Converts between plain RPC values and Java types in both directions.
     */
    private final IFieldAccess fieldAccess;

    public XmlRequestResponseProcessor(IFieldAccess fieldAccess) {
        this.fieldAccess = fieldAccess;
    }

    @Override
    public RpcRequest parseRequest(AnnotationAwareRpcHandler handler, InputStream in, String encoding) throws IOException {
        Element call = parse(in, encoding, "methodCall");
        // Whitespace around the method name is trimmed before lookup.
        String methodName = child(call, "methodName").getTextContent().trim();
        List<Object> params = new ArrayList<Object>();
        // A call without a params element has zero parameters.
        Element paramsElement = optionalChild(call, "params");
        if (paramsElement != null) {
            for (Element param : children(paramsElement)) {
                params.add(parseValue(child(param, "value")));
            }
        }
        // system.multicall with one array parameter is expanded. Each element should be a struct
        // of methodName and params, and each is resolved separately, so one bad entry does not
        // fail the others.
        if (AnnotationAwareRpcHandler.MULTICALL.equals(methodName) && params.size() == 1 && params.get(0) instanceof Object[]) {
            Object[] calls = (Object[]) params.get(0);
            RpcRequest[] requests = new RpcRequest[calls.length];
            for (int i = 0; i < calls.length; i++) {
                // A non-struct entry becomes an empty struct, so its name is "null" and it
                // resolves to an unknown-method reason. A missing or non-array params gives zero
                // parameters.
                Map<?, ?> nested = calls[i] instanceof Map ? (Map<?, ?>) calls[i] : new RpcStruct();
                Object nestedParams = nested.get("params");
                requests[i] = resolve(handler, String.valueOf(nested.get("methodName")),
                        nestedParams instanceof Object[] ? (Object[]) nestedParams : new Object[0]);
            }
            // The outer request has no target. The cast keeps the request array as one single
            // parameter rather than making it the parameter list.
            return new RpcRequest(null, methodName, (Object) requests);
        }
        return resolve(handler, methodName, params.toArray());
    }

    /**
     * Picks the first method of that name whose parameters take the values.
     */
    private RpcRequest resolve(AnnotationAwareRpcHandler handler, String methodName, Object[] values) {
        // Each failed candidate replaces the reason, so the reason returned comes from the last
        // candidate tried, or is "Unknown method" when no target has the name.
        RpcException reason = new RpcException("Unknown method " + methodName);
        for (RpcTarget target : handler.getTargets(methodName)) {
            Class<?>[] types = target.getMethod().getParameterTypes();
            // Candidates are filtered by parameter count first, e.g. "ping takes 1 parameters, not
            // 2".
            if (types.length != values.length) {
                reason = new RpcException(methodName + " takes " + types.length + " parameters, not " + values.length);
                continue;
            }
            try {
                Object[] params = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    // Each value is converted to its declared type. A RpcSerializationException
                    // from any of them moves on to the next candidate.
                    params[i] = fieldAccess.fromRpcValue(values[i], types[i]);
                }
                return new RpcRequest(target, methodName, params);
            } catch (RpcSerializationException e) {
                reason = e;
            }
        }
        // No target matched, so the reason takes the target's place and the unconverted values are
        // kept.
        return new RpcRequest(reason, methodName, values);
    }

    @Override
    public void serializeResponse(RpcResponse response, OutputStream out, String encoding) throws IOException {
        StringBuilder xml = new StringBuilder("<methodResponse>");
        if (response.getFault() != null) {
            RpcStruct fault = new RpcStruct();
            fault.put("faultCode", AnnotationAwareRpcHandler.FAULT_CODE);
            // String.valueOf turns a null message into the text "null".
            fault.put("faultString", String.valueOf(response.getFault().getMessage()));
            xml.append("<fault>");
            appendValue(xml, fault);
            xml.append("</fault>");
        } else {
            xml.append("<params><param>");
            // The result is made a plain RPC value first, so beans go out as structs.
            appendValue(xml, fieldAccess.toRpcValue(response.getResult()));
            xml.append("</param></params>");
        }
        write(xml.append("</methodResponse>"), out, encoding);
    }

    @Override
    public void serializeRequest(RpcRequest request, OutputStream out, String encoding) throws IOException {
        StringBuilder xml = new StringBuilder("<methodCall><methodName>");
        appendText(xml, request.getMethodName());
        xml.append("</methodName><params>");
        for (Object param : request.getParams()) {
            xml.append("<param>");
            // A RpcRequest[] parameter, as a multicall proxy passes it, is first turned into an
            // array of call structs.
            appendValue(xml, fieldAccess.toRpcValue(param instanceof RpcRequest[] ? toCalls((RpcRequest[]) param) : param));
            xml.append("</param>");
        }
        write(xml.append("</params></methodCall>"), out, encoding);
    }

    /** The calls of a system.multicall as structs of methodName and params. */
    private static Object[] toCalls(RpcRequest[] requests) {
        Object[] calls = new Object[requests.length];
        for (int i = 0; i < requests.length; i++) {
            RpcStruct call = new RpcStruct();
            call.put("methodName", requests[i].getMethodName());
            call.put("params", requests[i].getParams());
            calls[i] = call;
        }
        return calls;
    }

    @Override
    public Object parseResponse(InputStream in, Class<?> type, String encoding) throws IOException {
        Element response = parse(in, encoding, "methodResponse");
        Element fault = optionalChild(response, "fault");
        if (fault != null) {
            Object faultValue = parseValue(child(fault, "value"));
            // The message uses faultString when the fault value is a struct, and otherwise the
            // value itself.
            Object faultString = faultValue instanceof Map ? ((Map<?, ?>) faultValue).get("faultString") : faultValue;
            throw new RpcException("Fault: " + faultString);
        }
        Element params = optionalChild(response, "params");
        // No value is read for a void method or a reply without parameters. Both give null.
        if (type == void.class || params == null || children(params).isEmpty()) {
            return null;
        }
        return fieldAccess.fromRpcValue(parseValue(child(children(params).get(0), "value")), type);
    }

    private static Element parse(InputStream in, String encoding, String rootName) throws IOException {
        Element root;
        try {
            // The reader decodes with the given encoding, so an encoding named in the document's
            // own XML declaration does not change how the bytes are read.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new InputStreamReader(in, encoding))).getDocumentElement();
        } catch (SAXException | ParserConfigurationException e) {
            throw new RpcSerializationException("Malformed XML-RPC document: " + e.getMessage(), e);
        }
        // A well-formed document with the wrong root, such as a methodResponse passed to
        // parseRequest, fails here.
        if (!rootName.equals(root.getTagName())) {
            throw new RpcSerializationException("Expected " + rootName + ", got " + root.getTagName());
        }
        return root;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<Element>();
        // Only element children count. Whitespace text and comments between elements are skipped,
        // so indented documents parse the same as compact ones.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Element optionalChild(Element element, String name) {
        for (Element child : children(element)) {
            if (child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The message names the parent and the missing child, e.g. "param has no value".
     */
    private static Element child(Element element, String name) {
        Element child = optionalChild(element, name);
        if (child == null) {
            throw new RpcSerializationException(element.getTagName() + " has no " + name);
        }
        return child;
    }

    private static Object parseValue(Element value) {
        List<Element> typed = children(value);
        // A value with no type element is a string, with its text kept untrimmed. An empty value
        // element gives "".
        if (typed.isEmpty()) {
            return value.getTextContent();
        }
        Element element = typed.get(0);
        String text = element.getTextContent();
        try {
            switch (element.getTagName()) {
            case "string":
                return text;
            case "i4":
            case "int":
                return Integer.valueOf(text.trim());
            case "boolean":
                // Only "1" and "true" in any case are true. Any other text, e.g. "0" or "yes", is
                // false.
                return "1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim());
            case "double":
                return Double.valueOf(text.trim());
            case "array":
                List<Object> values = new ArrayList<Object>();
                // An array needs a data element. Every element child of data is parsed as a value.
                for (Element item : children(child(element, "data"))) {
                    values.add(parseValue(item));
                }
                return values.toArray();
            case "struct":
                RpcStruct struct = new RpcStruct();
                // Member names are kept untrimmed. A repeated name keeps the last value.
                for (Element member : children(element)) {
                    struct.put(child(member, "name").getTextContent(), parseValue(child(member, "value")));
                }
                return struct;
            default:
                throw new RpcSerializationException("Unsupported value type " + element.getTagName());
            }
        } catch (NumberFormatException e) {
            throw new RpcSerializationException("Malformed " + element.getTagName() + ": " + text, e);
        }
    }

    private static void appendValue(StringBuilder xml, Object value) {
        xml.append("<value>");
        if (value instanceof Boolean) {
            xml.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
        } else if (value instanceof Double || value instanceof Float
                || value instanceof Long && (Long) value != ((Long) value).intValue()) {
            xml.append("<double>").append(((Number) value).doubleValue()).append("</double>");
        } else if (value instanceof Number) {
            xml.append("<i4>").append(((Number) value).intValue()).append("</i4>");
        } else if (value instanceof Object[]) {
            xml.append("<array><data>");
            for (Object item : (Object[]) value) {
                appendValue(xml, item);
            }
            xml.append("</data></array>");
        } else if (value instanceof Map) {
            xml.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                xml.append("<member><name>");
                appendText(xml, String.valueOf(member.getKey()));
                xml.append("</name>");
                appendValue(xml, member.getValue());
                xml.append("</member>");
            }
            xml.append("</struct>");
        } else if (value != null) {
            xml.append("<string>");
            appendText(xml, value.toString());
            xml.append("</string>");
        }
        xml.append("</value>");
    }

    /**
     * Escapes the three characters that would break element content. Quotes are left as they are,
     * since they are valid there.
     */
    private static void appendText(StringBuilder xml, String text) {
        for (char c : text.toCharArray()) {
            switch (c) {
            case '<':
                xml.append("&lt;");
                break;
            case '>':
                xml.append("&gt;");
                break;
            case '&':
                xml.append("&amp;");
                break;
            default:
                xml.append(c);
            }
        }
    }

    /**
     * Writes the document in the encoding; characters the encoding lacks become character
     * references.
     */
    private static void write(StringBuilder body, OutputStream out, String encoding) throws IOException {
        // The encoder only tests characters; the writer does the actual encoding.
        CharsetEncoder encoder = Charset.forName(encoding).newEncoder();
        Writer writer = new OutputStreamWriter(out, encoding);
        // The declaration names the encoding actually used, so the reading side decodes it the
        // same way.
        writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (encoder.canEncode(c)) {
                writer.write(c);
            } else {
                // A character the charset cannot hold becomes a decimal reference. For example,
                // U+20AC under ISO-8859-1 is written as "&#8364;".
                writer.write("&#" + (int) c + ";");
            }
        }
        // Flushed but not closed, so the caller keeps ownership of the stream.
        writer.flush();
    }
}

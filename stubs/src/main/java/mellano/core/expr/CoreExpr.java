/* Stand-in for the platform library (mellano.core.expr): the core expression language over data paths. */
package mellano.core.expr;

import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Evaluates core expressions over a context map. An expression is built from
 * <ul>
 * <li>data paths: <code>$Var:amount</code>, <code>$StepInst:status</code>; a bare name such as
 * <code>objid</code> is a path in the default context (see {@link CoreDataPath});</li>
 * <li>literals: numbers (<code>12</code>, <code>2.5</code>), strings in double or single quotes
 * (a doubled quote stands for itself), <code>true</code>, <code>false</code>, <code>null</code>;</li>
 * <li>arithmetic <code>+ - * / %</code> (<code>+</code> joins strings when either side is one),
 * comparisons <code>= == != &lt;&gt; &lt; &lt;= &gt; &gt;=</code>, logic <code>and or not</code>
 * (also <code>&amp;&amp; || !</code>), and parentheses.</li>
 * </ul>
 * Comparisons go through {@link #compareObjects}, whose operator codes are those of the process
 * engine's EngineConstants.getCoreOperator.
 */
public class CoreExpr {

    /** Operator codes of {@link #compareObjects}. */
    public static final int OP_STARTS_WITH = 12;
    public static final int OP_ENDS_WITH = 14;
    public static final int OP_CONTAINS = 15;
    public static final int OP_LESS = 58;
    public static final int OP_LESS_OR_EQUAL = 59;
    public static final int OP_GREATER = 60;
    public static final int OP_GREATER_OR_EQUAL = 61;
    public static final int OP_NOT_EQUAL = 62;
    public static final int OP_EQUAL = 64;

    public CoreExpr() {
    }

    /**
     * The value of the expression; null for a null or blank expression.
     *
     * @param defaultContextName the context of paths that name none
     * @throws CoreRuntimeException if the expression is malformed or cannot be evaluated
     */
    public Object evaluate(CoreSession session, Map contextMap, String defaultContextName, String expr) {
        if (expr == null || expr.trim().length() == 0) {
            return null;
        }
        Parser p = new Parser(this, session, contextMap, defaultContextName, expr);
        Object v = p.parseOr(true);
        p.skipBlanks();
        if (p.pos < expr.length()) {
            throw p.error("unexpected text");
        }
        return v;
    }

    /**
     * Compares two values with one of the OP_ codes. Numbers compare by value (a string that reads
     * as a number too), dates and calendars by time, booleans and other comparables by their own
     * order, and anything else by its text; <code>OP_CONTAINS</code>, <code>OP_STARTS_WITH</code>
     * and <code>OP_ENDS_WITH</code> test the text of lhs for the text of rhs. A null equals only
     * null and is neither less nor greater than anything.
     *
     * @throws CoreRuntimeException for an unknown operator code
     */
    public Boolean compareObjects(CoreSession session, Object lhs, Object rhs, int operator) {
        switch (operator) {
        case OP_CONTAINS:
        case OP_STARTS_WITH:
        case OP_ENDS_WITH: {
            if (lhs == null || rhs == null) {
                return Boolean.FALSE;
            }
            String l = text(lhs);
            String r = text(rhs);
            boolean b = operator == OP_CONTAINS ? l.indexOf(r) >= 0
                    : operator == OP_STARTS_WITH ? l.startsWith(r) : l.endsWith(r);
            return Boolean.valueOf(b);
        }
        case OP_EQUAL:
        case OP_NOT_EQUAL:
        case OP_LESS:
        case OP_LESS_OR_EQUAL:
        case OP_GREATER:
        case OP_GREATER_OR_EQUAL: {
            boolean b;
            if (lhs == null || rhs == null) {
                boolean same = lhs == rhs;
                b = operator == OP_EQUAL || operator == OP_LESS_OR_EQUAL || operator == OP_GREATER_OR_EQUAL ? same
                        : operator == OP_NOT_EQUAL && !same;
            } else {
                int c = order(lhs, rhs);
                b = operator == OP_EQUAL ? c == 0 : operator == OP_NOT_EQUAL ? c != 0
                        : operator == OP_LESS ? c < 0 : operator == OP_LESS_OR_EQUAL ? c <= 0
                        : operator == OP_GREATER ? c > 0 : c >= 0;
            }
            return Boolean.valueOf(b);
        }
        default:
            throw new CoreRuntimeException("Unknown comparison operator " + operator);
        }
    }

    // ------------------------------------------------------------------ values

    private static String text(Object o) {
        if (o instanceof Calendar) {
            return String.valueOf(((Calendar) o).getTime());
        }
        return o.toString();
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Long time(Object o) {
        if (o instanceof Date) {
            return Long.valueOf(((Date) o).getTime());
        }
        if (o instanceof Calendar) {
            return Long.valueOf(((Calendar) o).getTime().getTime());
        }
        return null;
    }

    /** The order of two non-null values. */
    private static int order(Object l, Object r) {
        if (l instanceof Number || r instanceof Number) {
            BigDecimal a = number(l);
            BigDecimal b = number(r);
            if (a != null && b != null) {
                return a.compareTo(b);
            }
        }
        Long tl = time(l);
        Long tr = time(r);
        if (tl != null && tr != null) {
            return tl.compareTo(tr);
        }
        if (l instanceof Boolean && r instanceof String) {
            r = Boolean.valueOf((String) r);
        } else if (r instanceof Boolean && l instanceof String) {
            l = Boolean.valueOf((String) l);
        }
        if (l.getClass() == r.getClass() && l instanceof Comparable) {
            return ((Comparable) l).compareTo(r);
        }
        return text(l).compareTo(text(r));
    }

    private static Object arithmetic(char op, Object l, Object r) {
        if (op == '+' && (l instanceof String || r instanceof String)) {
            return (l == null ? "" : text(l)) + (r == null ? "" : text(r));
        }
        if (l == null || r == null) {
            return null;
        }
        BigDecimal a = number(l);
        BigDecimal b = number(r);
        if (a == null || b == null) {
            throw new CoreRuntimeException("Cannot apply " + op + " to " + l + " and " + r);
        }
        BigDecimal v;
        switch (op) {
        case '+':
            v = a.add(b);
            break;
        case '-':
            v = a.subtract(b);
            break;
        case '*':
            v = a.multiply(b);
            break;
        case '/':
            if (b.signum() == 0) {
                throw new CoreRuntimeException("Division by zero");
            }
            v = a.divide(b, MathContext.DECIMAL64);
            break;
        default:
            if (b.signum() == 0) {
                throw new CoreRuntimeException("Division by zero");
            }
            v = a.remainder(b);
            break;
        }
        boolean integral = isIntegral(l) && isIntegral(r) && op != '/';
        return integral ? integral(v) : v;
    }

    private static boolean isIntegral(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
    }

    /** An Integer if the value fits, else a Long. */
    private static Object integral(BigDecimal v) {
        long n = v.longValue();
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) n);
        }
        return Long.valueOf(n);
    }

    private static boolean truth(Object v, Parser p) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        throw p.error("not a boolean: " + v);
    }

    // ------------------------------------------------------------------ parser

    /**
     * Recursive descent over the text; each parse method evaluates as it goes. When
     * <code>eval</code> is false (the skipped side of a short-circuit and/or) it only parses.
     */
    private static class Parser {
        private final CoreExpr expr;
        private final CoreSession session;
        private final Map contextMap;
        private final String defaultContextName;
        private final String text;
        int pos = 0;

        Parser(CoreExpr expr, CoreSession session, Map contextMap, String defaultContextName, String text) {
            this.expr = expr;
            this.session = session;
            this.contextMap = contextMap;
            this.defaultContextName = defaultContextName;
            this.text = text;
        }

        CoreRuntimeException error(String what) {
            return new CoreRuntimeException("Expression \"" + text + "\" at " + pos + ": " + what);
        }

        void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        /** Consumes the symbol if it comes next. */
        boolean symbol(String s) {
            skipBlanks();
            if (text.startsWith(s, pos)) {
                pos += s.length();
                return true;
            }
            return false;
        }

        /** Consumes the word (any case) if it comes next as a whole word. */
        boolean word(String w) {
            skipBlanks();
            int end = pos + w.length();
            if (end <= text.length() && text.regionMatches(true, pos, w, 0, w.length())
                    && (end == text.length() || !isNameChar(text.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }

        Object parseOr(boolean eval) {
            Object v = parseAnd(eval);
            while (word("or") || symbol("||")) {
                boolean known = eval && truth(v, this);
                Object r = parseAnd(eval && !known);
                if (eval) {
                    v = Boolean.valueOf(known || truth(r, this));
                }
            }
            return v;
        }

        Object parseAnd(boolean eval) {
            Object v = parseNot(eval);
            while (word("and") || symbol("&&")) {
                boolean go = eval && truth(v, this);
                Object r = parseNot(go);
                if (eval) {
                    v = Boolean.valueOf(go && truth(r, this));
                }
            }
            return v;
        }

        Object parseNot(boolean eval) {
            skipBlanks();
            if (word("not") || (text.startsWith("!", pos) && !text.startsWith("!=", pos) && symbol("!"))) {
                Object v = parseNot(eval);
                return eval ? Boolean.valueOf(!truth(v, this)) : null;
            }
            return parseComparison(eval);
        }

        Object parseComparison(boolean eval) {
            Object l = parseSum(eval);
            int op;
            if (symbol("==") || symbol("=")) {
                op = OP_EQUAL;
            } else if (symbol("!=") || symbol("<>")) {
                op = OP_NOT_EQUAL;
            } else if (symbol("<=")) {
                op = OP_LESS_OR_EQUAL;
            } else if (symbol(">=")) {
                op = OP_GREATER_OR_EQUAL;
            } else if (symbol("<")) {
                op = OP_LESS;
            } else if (symbol(">")) {
                op = OP_GREATER;
            } else {
                return l;
            }
            Object r = parseSum(eval);
            return eval ? expr.compareObjects(session, l, r, op) : null;
        }

        Object parseSum(boolean eval) {
            Object v = parseProduct(eval);
            while (true) {
                skipBlanks();
                if (pos >= text.length()) {
                    return v;
                }
                char c = text.charAt(pos);
                if (c != '+' && c != '-') {
                    return v;
                }
                pos++;
                Object r = parseProduct(eval);
                v = eval ? arithmetic(c, v, r) : null;
            }
        }

        Object parseProduct(boolean eval) {
            Object v = parseUnary(eval);
            while (true) {
                skipBlanks();
                if (pos >= text.length()) {
                    return v;
                }
                char c = text.charAt(pos);
                if (c != '*' && c != '/' && c != '%') {
                    return v;
                }
                pos++;
                Object r = parseUnary(eval);
                v = eval ? arithmetic(c, v, r) : null;
            }
        }

        Object parseUnary(boolean eval) {
            if (symbol("-")) {
                Object v = parseUnary(eval);
                return eval ? arithmetic('-', Integer.valueOf(0), v) : null;
            }
            return parsePrimary(eval);
        }

        Object parsePrimary(boolean eval) {
            skipBlanks();
            if (pos >= text.length()) {
                throw error("value expected");
            }
            char c = text.charAt(pos);
            if (c == '(') {
                pos++;
                Object v = parseOr(eval);
                if (!symbol(")")) {
                    throw error("')' expected");
                }
                return v;
            }
            if (c == '"' || c == '\'') {
                return parseString(c);
            }
            if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
                return parseNumber();
            }
            if (word("true")) {
                return Boolean.TRUE;
            }
            if (word("false")) {
                return Boolean.FALSE;
            }
            if (word("null")) {
                return null;
            }
            if (c == '$' || isNameChar(c)) {
                String path = parsePath();
                return eval ? CoreDataPath.readItem(session, contextMap, defaultContextName, path, 0) : null;
            }
            throw error("unexpected '" + c + "'");
        }

        String parseString(char quote) {
            StringBuffer sb = new StringBuffer();
            pos++;
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == quote) {
                    if (pos < text.length() && text.charAt(pos) == quote) {
                        sb.append(quote);
                        pos++;
                    } else {
                        return sb.toString();
                    }
                } else {
                    sb.append(c);
                }
            }
            throw error("unterminated string");
        }

        Object parseNumber() {
            int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            boolean decimal = false;
            if (pos < text.length() && text.charAt(pos) == '.') {
                decimal = true;
                pos++;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
            BigDecimal v = new BigDecimal(text.substring(start, pos));
            if (decimal) {
                return v;
            }
            if (v.toBigInteger().bitLength() > 63) {
                return v;
            }
            return integral(v);
        }

        /**
         * A data path: names joined by ':', each name optionally followed by a parenthesized
         * modifier; "$Name" starts one at a context.
         */
        String parsePath() {
            int start = pos;
            if (text.charAt(pos) == '$') {
                pos++;
            }
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (isNameChar(c) || c == ':') {
                    pos++;
                } else if (c == '(' && pos > start && isNameChar(text.charAt(pos - 1))) {
                    int depth = 0;
                    do {
                        char d = text.charAt(pos++);
                        if (d == '(') {
                            depth++;
                        } else if (d == ')') {
                            depth--;
                        }
                    } while (depth > 0 && pos < text.length());
                    if (depth != 0) {
                        throw error("unbalanced parentheses in data path");
                    }
                } else {
                    break;
                }
            }
            String path = text.substring(start, pos);
            if (path.length() <= 1 && path.startsWith("$")) {
                throw error("data path expected");
            }
            return path;
        }

        static boolean isNameChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#';
        }
    }
}

/*
 * Turns a filter expression into an AST in two passes. First, lex splits the whole text into typed
 * tokens up front. Then a recursive-descent chain or, and, not, compare, operand walks those
 * tokens through a shared Cursor that holds the position. Each level calls the next tighter one,
 * which gives not the highest precedence and or the lowest. Any lexical or syntax error becomes an
 * IllegalArgumentException naming the character offset.
 */
package xyz.belretra.logs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.belretra.logs.ast.And;
import xyz.belretra.logs.ast.AstNode;
import xyz.belretra.logs.ast.Compare;
import xyz.belretra.logs.ast.ConstBool;
import xyz.belretra.logs.ast.ConstNumber;
import xyz.belretra.logs.ast.ConstString;
import xyz.belretra.logs.ast.FieldRef;
import xyz.belretra.logs.ast.Not;
import xyz.belretra.logs.ast.Or;
import xyz.belretra.logs.ast.Source;
import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.lex.FieldAccess;
import xyz.belretra.text.parser.lex.NumberConst;
import xyz.belretra.text.parser.lex.TextConst;

/**
 * Разбор текста фильтра в абстрактное синтаксическое дерево.
 * <pre>
 * or      : and ( (or | ||) and )*
 * and     : not ( (and | &amp;&amp;) not )*
 * not     : (not | !) not | compare
 * compare : operand ( (mask | regex | == | = | != | &lt;&gt; | &lt; | &lt;= | &gt; | &gt;=) operand )?
 * operand : ( or ) | field.name | "text" | 'text' | -1.5 | true | false
 * </pre>
 * Слова (and, or, not, mask, regex, true, false) - в любом регистре.
 */
public class FilterParser {
    /**
     * Alternatives are tried left to right, so inside the operator group longer operators precede
     * their prefixes; listing < before <= would split <= into two tokens. Group 1 is a quoted
     * string with backslash escapes, 2 a number, 3 a dotted name, and 4 an operator or
     * parenthesis.
     */
    private static final Pattern lexeme = Pattern.compile(
        "(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*')"
        + "|(-?\\d+(?:\\.\\d+)?)"
        + "|([A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)*)"
        + "|(==|=|!=|<>|<=|>=|<|>|&&|\\|\\||!|\\(|\\))");

    /**
     * Words that lex turns into plain tokens rather than field references. They are compared after
     * lower-casing, so AND or True count too.
     */
    private static final List<String> keywords = Arrays.asList("and", "or", "not", "mask", "regex", "true", "false");

    /**
     * Разбор фильтра
     * @param text текст фильтра
     * @return корень дерева - Source
     * @throws IllegalArgumentException синтаксическая ошибка или пустой текст
     */
    public AstNode parse( String text ){
        if( text==null )throw new IllegalArgumentException("text==null");
        Cursor c = new Cursor(text, lex(text));
        // An empty or blank text produces no tokens, so operand reports "expected an operand,
        // found end of text".
        AstNode root = or(c);
        // Any token left after the top-level expression is trailing input. For a < b < c, compare
        // takes one operator only, so the second < stays unconsumed and fails here.
        if( c.pos<c.tokens.size() )throw c.error("end of filter");
        return new Source(root, text, FilterParser.class.getName());
    }

    private static List<Token> lex( String text ){
        List<Token> res = new ArrayList<Token>();
        Matcher m = lexeme.matcher(text);
        int off = 0;
        while( true ){
            while( off<text.length() && Character.isWhitespace(text.charAt(off)) )off++;
            if( off>=text.length() )return res;
            // region plus lookingAt anchors the match at off, so text that no alternative matches
            // right there is reported instead of being skipped.
            m.region(off, text.length());
            if( !m.lookingAt() ){
                throw new IllegalArgumentException("syntax error at offset "+off+": found '"+text.substring(off)+"'");
            }
            int b = m.start();
            off = m.end();
            if( m.group(1)!=null ){
                res.add(new TextConst(text, b, off));
            }else if( m.group(2)!=null ){
                res.add(new NumberConst(text, b, off));
            }else if( m.group(3)!=null && !keywords.contains(m.group(3).toLowerCase(Locale.ROOT)) ){
                res.add(new FieldAccess(text, b, off));
            }else{
                res.add(new Token(text, b, off));
            }
        }
    }

    private static AstNode or( Cursor c ){
        // Builds left-associatively: a or b or c becomes Or(Or(a, b), c), and the and level does
        // the same with And.
        AstNode left = and(c);
        while( c.accept("or", "||") )left = new Or(left, and(c));
        return left;
    }

    private static AstNode and( Cursor c ){
        AstNode left = not(c);
        while( c.accept("and", "&&") )left = new And(left, not(c));
        return left;
    }

    private static AstNode not( Cursor c ){
        // Recurses into itself, so stacked negations such as ! not x nest as Not(Not(x)).
        if( c.accept("not", "!") )return new Not(not(c));
        return compare(c);
    }

    private static AstNode compare( Cursor c ){
        AstNode left = operand(c);
        // Test order does not matter for < versus <=, since the lexer emits <= as one token and
        // accept compares whole tokens.
        Compare.Operator op =
            c.accept("mask") ? Compare.Operator.Mask :
            c.accept("regex") ? Compare.Operator.Regex :
            c.accept("==", "=") ? Compare.Operator.Equals :
            c.accept("!=", "<>") ? Compare.Operator.NotEquals :
            c.accept("<") ? Compare.Operator.Less :
            c.accept("<=") ? Compare.Operator.EqualsOrLess :
            c.accept(">") ? Compare.Operator.More :
            c.accept(">=") ? Compare.Operator.EqualsOrMore : null;
        // When no operator follows, a bare operand such as a field or true is the whole
        // comparison.
        if( op==null )return left;
        return new Compare(left, op, operand(c));
    }

    private static AstNode operand( Cursor c ){
        if( c.pos>=c.tokens.size() )throw c.error("an operand");
        Token t = c.tokens.get(c.pos);
        if( t instanceof TextConst ){ c.pos++; return new ConstString((TextConst)t); }
        if( t instanceof NumberConst ){ c.pos++; return new ConstNumber((NumberConst)t); }
        if( t instanceof FieldAccess ){ c.pos++; return new FieldRef((FieldAccess)t); }
        // t is read before accept advances, so ConstBool gets the true or false token itself.
        if( c.accept("true", "false") )return new ConstBool(t);
        if( c.accept("(") ){
            AstNode expr = or(c);
            if( !c.accept(")") )throw c.error("')'");
            return expr;
        }
        throw c.error("an operand");
    }

    /**
     * Лексемы и позиция разбора
     */
    private static class Cursor {
        final String text;
        final List<Token> tokens;
        int pos = 0;

        Cursor( String text, List<Token> tokens ){
            this.text = text;
            this.tokens = tokens;
        }

        /**
         * Пропускает текущую лексему, если это одно из слов/знаков alts (регистр не важен)
         */
        boolean accept( String... alts ){
            if( pos>=tokens.size() )return false;
            // The whole matched text is lower-cased and compared. The alts are all given in lower
            // case, so matching is case-insensitive. A quoted string's text includes its quotes,
            // so 'or' never matches the word or.
            String w = tokens.get(pos).getMatchedText().toLowerCase(Locale.ROOT);
            if( !Arrays.asList(alts).contains(w) )return false;
            pos++;
            return true;
        }

        IllegalArgumentException error( String expected ){
            if( pos>=tokens.size() ){
                return new IllegalArgumentException("syntax error at offset "+text.length()+": expected "+expected+", found end of text");
            }
            Token t = tokens.get(pos);
            return new IllegalArgumentException("syntax error at offset "+t.getBegin()+": expected "+expected+", found '"+t.getMatchedText()+"'");
        }
    }
}

/*
 * Evaluates text expressions over numbers, strings, booleans, dates, timestamps and
 * MyHashSet/MyHashMap values, and can read column values from one row of a data store.
 * setExpression scans the text into the flat tokens list, replacing any name that matches a data
 * store column with that row's value. calculate then shrinks the same list in place until one
 * token is left and returns its object. Inside calculate, bracketEvaluate collapses bracket groups
 * and function calls, getPriority compares neighbouring operators, and mergeTokens replaces a
 * value-operator-value run with its result. setExpression must run before calculate; aggregate
 * functions build child instances that share the data store and the myCalcFunctions and
 * myCalcMerge hooks.
 */
package com.torvinia.dehu.util;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * All state sits in public fields shared by setExpression and calculate, so one instance holds one
 * expression at a time; per-row aggregates work through separate child instances made by the copy
 * constructor.
 */
public final class MyCalc {
  /**
   * Filled by setExpression and reduced in place by calculate, bracketEvaluate and mergeTokens
   * until a single token is left.
   */
  public MyVector tokens = new MyVector();
  /**
   * Trimmed text of the last expression set, shown in syntax and evaluation error messages.
   */
  public String oldExpStr = null;
  /**
   * Optional source of column values; while it is null every name becomes a function token and
   * COUNT yields 0.
   */
  public MyDataStoreBase parentDataStore = null;
  /**
   * Row read when names are resolved to column values, and the base row for NEXT and PREV;
   * setExpression without a row sets it to -1.
   */
  public int parentDataStoreRow = -1;

  /**
   * Characters accepted inside names besides ASCII letters, digits and underscore; they also count
   * as name characters right after TRUE, FALSE and NULL, so such a word followed by one of them is
   * not a keyword. Both constructors store null as "".
   */
  public String extraNameCharacters = "";
  /**
   * Asked by bracketEvaluate only after the built-in functions leave a call unresolved.
   */
  public MyCalcFunctions myCalcFunctions = null;
  /**
   * Asked by mergeTokens before its own rules; if it marks the result known, the built-in operator
   * handling is skipped.
   */
  public MyCalcMerge myCalcMerge = null;

  /**
   * Single-character operators. mergeTokens also uses this set, through isThisStringAnOperator, to
   * send an operator down the arithmetic and logical path; every other operator token, including
   * "<" and "=", takes the relational path.
   */
  public String operatorsStr = "!&|+-/*";
  /**
   * Extra word spellings for AND, OR and NOT; an empty string disables one. The first character
   * must match exactly and the rest ignores case, and the word must be followed by a space.
   */
  public String andPlusStr = "";
  public String orPlusStr = "";
  public String notPlusStr = "";


  /**
   * When not -1, any character whose code is at least this value is accepted after the first
   * character of a name; the first character of a name is taken whatever it is.
   */
  public int fromExtraNameCharacterCode = -1;


  /**
   * When false, digits fall through to the name scan, so "12" becomes a function token unless a
   * column has that name.
   */
  public boolean enableNumberToken = true;
  /**
   * When false, a comma is not split off and becomes a one-character function token through the
   * name scan.
   */
  public boolean enableCommaToken = true;
  public boolean enableStringToken = true;
  /**
   * Read by bracketEvaluate: when false, no built-in function runs and every call goes to
   * myCalcFunctions.
   */
  public boolean enableInternalFunctionToken = true;
  /**
   * When false, "=", "<", ">" and "!=" do not become relational operators, and "!" stays NOT even
   * before "=".
   */
  public boolean enableRelationalOperatorToken = true;
  public boolean enableSingleApostropheString = true;
  public boolean enableDoubleApostropheString = true;
  /**
   * When true, '<' starts an HTML-like token that runs to the closing '>'. Because that branch is
   * tested first, the relational "<" forms are then never produced.
   */
  public boolean enableHtmlString = false;
  public boolean enableTrue = true;
  public boolean enableFalse = true;
  public boolean enableNull = true;
  /**
   * When true, AND, OR, NOT, TRUE, FALSE, NULL and the configured aliases match only in upper
   * case; otherwise case is ignored.
   */
  public boolean onlyBigLetters = false;

  /**
   * Copy constructor for per-row sub-evaluations. It shares the data store, current row, extra
   * name characters and both hooks with sourceCalc, but starts with an empty token list and the
   * default switches, operators and aliases.
   */
  public MyCalc(MyCalc sourceCalc, boolean onlyParams) {
    this.parentDataStore = sourceCalc.parentDataStore;
    this.parentDataStoreRow = sourceCalc.parentDataStoreRow;
    this.extraNameCharacters = sourceCalc.extraNameCharacters;
    if (this.extraNameCharacters == null)
      this.extraNameCharacters = "";
    this.myCalcFunctions = sourceCalc.myCalcFunctions;
    this.myCalcMerge = sourceCalc.myCalcMerge;
  }


  /**
   * Builds a calculator without a data store or hooks; a null argument is stored as "" so the
   * indexOf checks on it keep working.
   */
  public MyCalc(String extraNameCharacters) {
    this.extraNameCharacters = extraNameCharacters;
    if (this.extraNameCharacters == null)
      this.extraNameCharacters = "";
  }


  /**
   * Also resets parentDataStoreRow to -1, because the two-argument form always stores the row it
   * is given.
   */
  public void setExpression(String expStr) {
    setExpression(expStr, -1);
  }


  /**
   * Tokenizer: reads expStr left to right and picks a handler from the current character plus one
   * character of lookahead, appending tokens through the add methods. lastWasOperator records
   * whether the previous token may be followed by a signed number. Word operators and keywords are
   * tried only at their first letter; anything left unhandled is read as a name, which becomes a
   * column value or a function token.
   */
  public void setExpression(String expStr, int row) {
    char c = Character.MIN_VALUE;
    int i = 0;
    boolean lastWasOperator = false;


    char nextc = ' ';

    expStr = MyUtil.textTrim(expStr);
    int length = expStr.length();
    this.oldExpStr = expStr;
    // The row is stored before scanning because names are turned into column values during the
    // scan itself.
    this.parentDataStoreRow = row;


    // Clears whatever an earlier expression or calculate left in the list.
    this.tokens.removeAllElements();


    // After the increment below, i points one past c, so handlers keep reading from i and keyword
    // substrings start at i - 1.
    while (i < length) {
      c = expStr.charAt(i);
      // At the end of the text the lookahead is a space, which matches none of the two-character
      // forms.
      if (i + 1 < length) {
        nextc = expStr.charAt(i + 1);
      } else {
        nextc = ' ';
      }
      i++;


      boolean handled = false;
      int len;
      boolean allowed;
      // Spaces only separate tokens and produce nothing.
      if (c == ' ') {
        handled = true;

      } else if (this.enableCommaToken && c == ',') {
        char[] cc = {c};
        addCommaToken(new String(cc));
        lastWasOperator = true;
        handled = true;

        // number handler
      } else if (this.enableNumberToken
          && (isThisCharANumber(c) || (c == '-' && isThisCharANumber(nextc) && lastWasOperator))) {

        // A '-' is a sign only when a digit follows and the previous token was an operator, comma
        // or '('. At the start lastWasOperator is false, so "-5" yields a '-' operator and then 5,
        // while "3*-2" yields 3, *, -2.
        boolean wasDot = false;
        StringBuilder sb = new StringBuilder();
        sb.append(c);

        // Gathers digits and dots into one literal; any dot makes a Double, otherwise an Integer.
        // Text such as "1.2.3", or a dotless value beyond int range, makes the constructor throw
        // NumberFormatException.
        for (; i < length; i++) {
          c = expStr.charAt(i);
          if (isThisCharANumber(c)) {
            sb.append(c);
            continue;
          } else if (c == '.') {
            wasDot = true;
            sb.append(c);
            continue;
          }
          break;
        }
        if (wasDot) {
          Double doubleValue = new Double(sb.toString());
          addNumberToken(doubleValue);
        } else {
          Integer intValue = new Integer(sb.toString());
          addNumberToken(intValue);
        }

        // A number ends an operand, so a '-' right after it is a binary minus.
        lastWasOperator = false;
        handled = true;
      } else if (isThisCharAnOperator(c)) {
        // operator handler
        if (c == '!') {
          // "!=" is stored as "<>" so the relational path has one spelling for it; i skips the
          // '='.
          if (nextc == '=' && this.enableRelationalOperatorToken) {
            char[] cc = {'<', '>'};
            i++;
            addOperatorToken(new String(cc));
          } else {
            addOperatorToken("!");
          }
        } else if (c == '&') {
          // "&&" and "||" collapse into the same single-character tokens as "&" and "|".
          if (nextc == '&') {
            i++;
          }
          addOperatorToken("&");
        } else if (c == '|') {
          if (nextc == '|') {
            i++;
          }
          addOperatorToken("|");
        } else {
          // Any remaining character from operatorsStr becomes a one-character operator token.
          addOperatorToken(c + "");
        }
        lastWasOperator = true;
        handled = true;

      } else if (c == '(' || c == ')') {
        char[] cc = {c};
        addOperatorToken(new String(cc));
        // After '(' a signed number may follow but not after ')': "(-3)" gives a -3 literal, while
        // "(1)-3" gives a minus operator.
        lastWasOperator = (c == '(');
        handled = true;

      } else if (c == '\'' && this.enableSingleApostropheString) {
        // Reads from the character after the opening quote. A doubled apostrophe adds one
        // apostrophe, and a single one closes the string and is skipped, so 'it''s' gives it's.
        // With no closing quote the rest of the text is taken.
        StringBuilder sb = new StringBuilder();

        for (; i < length; i++) { // string token, doubled apostrophe stands for one
          c = expStr.charAt(i);
          if (c == '\'') {

            if (i + 1 < length) {
              nextc = expStr.charAt(i + 1);
            } else {
              nextc = ' ';
            }
            if (nextc != '\'') {
              i++;
              break;
            } else {
              sb.append(c);
              i++;
              continue;
            }
          } else {
            sb.append(c);
          }
        }

        // With string tokens disabled, the quoted text becomes a function token, handled like a
        // name that matched no column.
        if (this.enableStringToken) {
          addStringToken(sb.toString());
        } else {
          addFunctionToken(sb.toString());
        }
        lastWasOperator = false;
        handled = true;

      } else if (c == '"' && this.enableDoubleApostropheString) {
        // Same rules as the apostrophe form, with two double quotes standing for one.
        StringBuilder sb = new StringBuilder();

        for (; i < length; i++) { // string token, doubled quote stands for one
          c = expStr.charAt(i);
          if (c == '"') {

            if (i + 1 < length) {
              nextc = expStr.charAt(i + 1);
            } else {
              nextc = ' ';
            }
            if (nextc != '"') {
              i++;
              break;
            } else {
              sb.append(c);
              i++;
              continue;
            }
          } else {
            sb.append(c);
          }
        }

        if (this.enableStringToken) {
          addStringToken(sb.toString());
        } else {
          addFunctionToken(sb.toString());
        }
        lastWasOperator = false;
        handled = true;

      } else if (c == '<' && this.enableHtmlString) {
        // The opening '<' and the closing '>' stay in the token text; ">>" inside adds one '>', so
        // "<a>>b>" yields "<a>b>".
        StringBuilder sb = new StringBuilder(c + "");

        for (; i < length; i++) { // html token, ">>" inside stands for a literal ">"
          c = expStr.charAt(i);
          if (c == '>') {

            if (i + 1 < length) {
              nextc = expStr.charAt(i + 1);
            } else {
              nextc = ' ';
            }
            if (nextc != '>') {
              sb.append(c);
              i++;
              break;
            } else {
              sb.append(c);
              i++;
              continue;
            }
          } else {
            sb.append(c);
          }
        }

        addHtmlFunctionToken(sb.toString());
        lastWasOperator = false;
        handled = true;

      } else if (c == '=' && this.enableRelationalOperatorToken) {
        // "==" is read as the same "=" token.
        if (nextc == '=') {
          i++;
        }
        char[] cc = {c};
        addOperatorToken(new String(cc));
        lastWasOperator = true;
        handled = true;

      } else if (c == '<' && this.enableRelationalOperatorToken) {
        char[] cc;
        // "<=" and "<>" become two-character tokens; anything else after '<' leaves a plain "<".
        if (nextc == '=') {
          cc = new char[]{c, nextc};
          i++;
        } else if (nextc == '>') {
          cc = new char[]{c, nextc};
          i++;
        } else {
          cc = new char[]{c};
        }
        addOperatorToken(new String(cc));
        lastWasOperator = true;
        handled = true;

      } else if (c == '>' && this.enableRelationalOperatorToken) {
        char[] cc;
        if (nextc == '=') {
          cc = new char[]{c, nextc};
          i++;
        } else {
          cc = new char[]{c};
        }
        addOperatorToken(new String(cc));
        lastWasOperator = true;
        handled = true;
      } else if (c == 'a' || c == 'A') {
        // Needs "AND " plus at least one character after the space. i already points past 'A', so
        // adding 3 skips "ND ". An a/A that does not start AND stays unhandled and goes on to the
        // alias checks and the name scan.
        len = 3;
        if (i + len < length) {
          String str = expStr.substring(i - 1, i + len);
          if (str.toUpperCase().equals("AND ")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str.equals("AND ")))) {
            addOperatorToken("&");
            lastWasOperator = true;
            handled = true;
            i += len;
          }
        }
      } else if (c == 'n' || c == 'N') {
        // Same as AND; an n/N that fails here is still tried as NULL further down.
        len = 3;
        if (i + len < length) {
          String str = expStr.substring(i - 1, i + len);
          if (str.toUpperCase().equals("NOT ")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str.equals("NOT ")))) {
            addOperatorToken("!");
            lastWasOperator = true;
            handled = true;
            i += len;
          }
        }
      } else if (c == 'o' || c == 'O') {
        // Same as AND but two letters long, so i skips "R ".
        len = 2;
        if (i + len < length) {
          String str = expStr.substring(i - 1, i + len);
          if (str.toUpperCase().equals("OR ")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str.equals("OR ")))) {
            addOperatorToken("|");
            lastWasOperator = true;
            handled = true;
            i += len;
          }
        }
      } else if ((c == 'f' || c == 'F') && this.enableFalse) {
        // reserved word FALSE
        len = 5;
        // First checks that five letters fit. The next character, if any, must not be an ASCII
        // letter, underscore or extraNameCharacters entry, so "false_flag" is read as a name;
        // digits are not part of that test. i += 4 skips the letters after F.
        if (i - 1 + len - 1 < length) {
          String str = expStr.substring(i - 1, i - 1 + len);
          if (str.toUpperCase().equals("FALSE")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str.equals("FALSE")))) {
            allowed = false;
            if (i - 1 + len >= length) {
              allowed = true;
            } else {
              char after = expStr.charAt(i - 1 + len);
              if (!((after >= 'a' && after <= 'z') || (after >= 'A' && after <= 'Z') || (after == '_')
                  || this.extraNameCharacters.indexOf(after) != -1)) {
                allowed = true;
              }
            }
            if (allowed) {
              addBooleanToken(new Boolean(false));
              lastWasOperator = false;
              handled = true;
              i += 4;
            }
          }
        }
      } else if ((c == 't' || c == 'T') && this.enableTrue) {
        // reserved word TRUE
        len = 4;
        // Same word-end test as FALSE; i += 3 skips the letters after T.
        if (i - 1 + len - 1 < length) {
          String str = expStr.substring(i - 1, i - 1 + len);
          if (str.toUpperCase().equals("TRUE")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str.equals("TRUE")))) {
            allowed = false;
            if (i - 1 + len >= length) {
              allowed = true;
            } else {
              char after = expStr.charAt(i - 1 + len);
              if (!((after >= 'a' && after <= 'z') || (after >= 'A' && after <= 'Z') || (after == '_')
                  || this.extraNameCharacters.indexOf(after) != -1)) {
                allowed = true;
              }
            }
            if (allowed) {
              addBooleanToken(new Boolean(true));
              lastWasOperator = false;
              handled = true;
              i += 3;
            }
          }
        }
      }


      // configurable word operators

      if ((!handled) && (!"".equals(this.andPlusStr)) && (c == this.andPlusStr.charAt(0))) {
        // Runs only when nothing above consumed c. With andPlusStr "ALSO", the text "ALSO x" first
        // fails the AND test, then matches "ALSO " here from i - 1, emits "&" and moves i four
        // places onto 'x'. With onlyBigLetters the text must equal the alias in upper case.
        len = this.andPlusStr.length();
        if (i + len < length) {
          String str = expStr.substring(i - 1, i + len);
          if (str.toUpperCase().equalsIgnoreCase(this.andPlusStr + " ")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str
                                               .equals(this.andPlusStr.toUpperCase() + " ")))) {
            addOperatorToken("&");
            lastWasOperator = true;
            handled = true;
            i += len;
          }
        }
      }


      // Same rules as the AND alias, emitting "|".
      if ((!handled) && (!"".equals(this.orPlusStr)) && (c == this.orPlusStr.charAt(0))) {
        len = this.orPlusStr.length();
        if (i + len < length) {
          String str = expStr.substring(i - 1, i + len);
          if (str.toUpperCase().equalsIgnoreCase(this.orPlusStr + " ")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str
                                               .equals(this.orPlusStr.toUpperCase() + " ")))) {
            addOperatorToken("|");
            lastWasOperator = true;
            handled = true;
            i += len;
          }
        }
      }


      // Same rules as the AND alias, emitting "!".
      if ((!handled) && (!"".equals(this.notPlusStr)) && (c == this.notPlusStr.charAt(0))) {
        len = this.notPlusStr.length();
        if (i + len < length) {
          String str = expStr.substring(i - 1, i + len);
          if (str.toUpperCase().equalsIgnoreCase(this.notPlusStr + " ")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str
                                               .equals(this.notPlusStr.toUpperCase() + " ")))) {
            addOperatorToken("!");
            lastWasOperator = true;
            handled = true;
            i += len;
          }
        }
      }


      // Kept apart from the chain above so that an n/N which was not NOT can still be NULL. It
      // produces a number token holding null, and i += 3 skips "ULL".
      if ((!handled) && (c == 'n' || c == 'N') && this.enableNull) {
        // reserved word NULL
        len = 4;
        if (i - 1 + len - 1 < length) {
          String str = expStr.substring(i - 1, i - 1 + len);
          if (str.toUpperCase().equals("NULL")
              && (!this.onlyBigLetters || (this.onlyBigLetters && str.equals("NULL")))) {
            allowed = false;
            if (i - 1 + len >= length) {
              allowed = true;
            } else {
              char after = expStr.charAt(i - 1 + len);
              if (!((after >= 'a' && after <= 'z') || (after >= 'A' && after <= 'Z') || (after == '_')
                  || this.extraNameCharacters.indexOf(after) != -1)) {
                allowed = true;
              }
            }
            if (allowed) {
              addNumberToken(null);
              lastWasOperator = false;
              handled = true;
              i += 3;
            }
          }
        }
      }


      // variable or function names

      if (!handled) {
        // The first character is taken whatever it is, so a stray symbol such as '#' becomes a
        // one-character token. After it come letters, digits, underscore, extraNameCharacters and,
        // when set, characters from fromExtraNameCharacterCode upward.
        StringBuilder sb = new StringBuilder();
        sb.append(c);

        for (; i < length; i++) {
          c = expStr.charAt(i);

          if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
              || (c == '_') || this.extraNameCharacters.indexOf(c) != -1
              || (this.fromExtraNameCharacterCode != -1 && c >= this.fromExtraNameCharacterCode))) {
            break;
          }
          sb.append(c);
        }

        String str = sb.toString();
        int col = -1;
        // A name matching a column is replaced at once by that column's value in
        // parentDataStoreRow, typed by addObjectToken. Otherwise it stays a function token, which
        // bracketEvaluate calls when a bracket group follows it.
        if (this.parentDataStore != null) {
          col = this.parentDataStore.getColumnNumber(str);
        }
        if (col != -1) {
          Object obj = this.parentDataStore.getValueAt(this.parentDataStoreRow, str);
          addObjectToken(obj);
        } else {
          addFunctionToken(str);
        }
        // Values and names leave lastWasOperator false, so "x-1" is a subtraction.
        lastWasOperator = false;
      }
    }
  }


  /**
   * ASCII digits only; other Unicode digits are not treated as numbers here.
   */
  public boolean isThisCharANumber(char c) {
    return (c >= '0' && c <= '9');
  }

  public boolean isThisCharAnOperator(char c) {
    return (this.operatorsStr.indexOf(c) != -1);
  }

  /**
   * The length-1 test means "<=", "<>" and the other multi-character relational tokens always take
   * the relational path in mergeTokens.
   */
  public boolean isThisStringAnOperator(String str) {
    return (str.length() == 1 && this.operatorsStr.indexOf(str) != -1);
  }


  // 0: same level, 1: first operator binds stronger, 2: second operator binds stronger
  public int getPriority(MyCalcToken operatorToken1, MyCalcToken operatorToken2) {
    // Ranking from strongest: "(" and "!", then * /, + -, < > <= >=, = <>, &, |; two tokens of one
    // group give 0. A "(" with a "!" gives 2 in either order. A null side loses: null first gives
    // 2, null second gives 1. An unlisted token such as ")" gives 1 wherever it stands. Example:
    // getPriority(+, *) is 2 and getPriority(*, +) is 1, so in 1+2*3 the product merges first.
    int i = 0;
    if (operatorToken1 == null && operatorToken2 == null) {
      i = 0;
    } else if (operatorToken1 == null) {
      i = 2;
    } else if (operatorToken2 == null) {
      i = 1;
    } else {
      String c11 = operatorToken1.getOperator();
      String c22 = operatorToken2.getOperator();
      if (c11.equals("(")) {
        if (c22.equals("(")) {
          i = 0; // donothing
        } else if (c22.equals("!")) {
          i = 2; // reversepriority
        } else {
          i = 1;
        }
      } else if (c11.equals("!")) {
        if (c22.equals("(")) {
          i = 2; // reversepriority
        } else if (c22.equals("!")) {
          i = 0; // donothing
        } else {
          i = 1;
        }
      } else if (c11.equals("*") || c11.equals("/")) {
        if (c22.equals("(")) {
          i = 2; // reversepriority
        } else if (c22.equals("!")) {
          i = 2; // reversepriority
        } else {
          if (c22.equals("*") || c22.equals("/")) {
            i = 0; // donothing
          } else {
            i = 1;
          }
        }
      } else if (c11.equals("+") || c11.equals("-")) {
        if (c22.equals("(")) {
          i = 2; // reversepriority
        } else if (c22.equals("!")) {
          i = 2; // reversepriority
        } else if (c22.equals("*") || c22.equals("/")) {
          i = 2; // reversepriority
        } else if (c22.equals("+") || c22.equals("-")) {
          i = 0; // donothing
        } else {
          i = 1;
        }
      } else if (c11.equals("<") || c11.equals(">") || c11.equals("<=") || c11.equals(">=")) {
        if (c22.equals("(")) {
          i = 2; // reversepriority
        } else if (c22.equals("!")) {
          i = 2; // reversepriority
        } else if (c22.equals("*") || c22.equals("/")) {
          i = 2; // reversepriority
        } else if (c22.equals("+") || c22.equals("-")) {
          i = 2; // reversepriority
        } else if (c22.equals("<") || c22.equals(">") || c22.equals("<=") || c22.equals(">=")) {
          i = 0; // donothing
        } else {
          i = 1;
        }
      } else if (c11.equals("=") || c11.equals("<>")) {
        if (c22.equals("(")) {
          i = 2; // reversepriority
        } else if (c22.equals("!")) {
          i = 2; // reversepriority
        } else if (c22.equals("*") || c22.equals("/")) {
          i = 2; // reversepriority
        } else if (c22.equals("+") || c22.equals("-")) {
          i = 2; // reversepriority
        } else if (c22.equals("<") || c22.equals(">") || c22.equals("<=") || c22.equals(">=")) {
          i = 2; // reversepriority
        } else if (c22.equals("=") || c22.equals("<>")) {
          i = 0; // donothing
        } else {
          i = 1;
        }
      } else if (c11.equals("&")) {
        if (c22.equals("(")) {
          i = 2; // reversepriority
        } else if (c22.equals("!")) {
          i = 2; // reversepriority
        } else if (c22.equals("*") || c22.equals("/")) {
          i = 2; // reversepriority
        } else if (c22.equals("+") || c22.equals("-")) {
          i = 2; // reversepriority
        } else if (c22.equals("<") || c22.equals(">") || c22.equals("<=") || c22.equals(">=")) {
          i = 2; // reversepriority
        } else if (c22.equals("=") || c22.equals("<>")) {
          i = 2; // reversepriority
        } else if (c22.equals("&")) {
          i = 0; // donothing
        } else {
          i = 1;
        }
      } else if (c11.equals("|")) {
        if (c22.equals("(")) {
          i = 2; // reversepriority
        } else if (c22.equals("!")) {
          i = 2; // reversepriority
        } else if (c22.equals("*") || c22.equals("/")) {
          i = 2; // reversepriority
        } else if (c22.equals("+") || c22.equals("-")) {
          i = 2; // reversepriority
        } else if (c22.equals("<") || c22.equals(">") || c22.equals("<=") || c22.equals(">=")) {
          i = 2; // reversepriority
        } else if (c22.equals("=") || c22.equals("<>")) {
          i = 2; // reversepriority
        } else if (c22.equals("&")) {
          i = 2; // reversepriority
        } else if (c22.equals("|")) {
          i = 0; // donothing
        } else {
          i = 1;
        }
      } else {
        i = 1;
      }
    }
    return i;
  }



  /**
   * Makes passes over tokens until a pass leaves the count unchanged. At each position
   * bracketEvaluate may first collapse a group and move j back. If an operator then sits at j, it
   * is merged with its operands when neither nearest operator binds more strongly. Requires
   * setExpression first; the list is consumed, and the result is the object of the single
   * remaining token.
   */
  public Object calculate() throws Throwable {
    int oldSize = 0;
    int j = 0;


    do {
      oldSize = this.tokens.size();
      for (j = 0; j < this.tokens.size(); j++) {
        int k;
        // search for command in parenthesis
        while (true) {
          // k is how far bracketEvaluate moved the position back. Repeating handles nesting:
          // "((5))" loses one bracket pair per call. j is clamped because a group starting at
          // index 0 returns pos + 1.
          k = bracketEvaluate(j);
          j -= k;
          if (k != 0) {
            if (j < 0) {
              j = 0;
            }
            continue;
          }
          break;
        }


        // check if command can be executed
        MyCalcToken operatorToken = getToken(j);
        // Trace for [1,+,2,*,3]: '+' is skipped because '*' outranks it; '*' merges into [1,+,6];
        // the next pass merges '+' into [7].
        if (operatorToken != null && operatorToken.isOperator()) {
          MyCalcParam previousOperatorPos = new MyCalcParam();
          MyCalcParam nextOperatorPos = new MyCalcParam();
          MyCalcToken previousOperatorToken =
              getPreviousOperatorToken(j, previousOperatorPos);
          MyCalcToken nextOperatorToken = getNextOperatorToken(j, nextOperatorPos);
          MyCalcParam previousValuePos = new MyCalcParam();
          MyCalcParam nextValuePos = new MyCalcParam();
          MyCalcToken previousValueToken = getPreviousValueToken(j, previousValuePos);
          MyCalcToken nextValueToken = getNextValueToken(j, nextValuePos);

          // an opening bracket before the left operand does not count as previous operator
          if (previousValueToken != null && previousOperatorToken != null
              && previousValuePos.getInt() >= previousOperatorPos.getInt()
              && previousOperatorToken.getOperator().equals("(")) {
            // Clearing it lets the "+" in "(1+2)" be judged only against the operator after it, as
            // if it began the expression.
            previousOperatorToken = null;
          }
          if (nextValueToken != null && nextOperatorToken != null
              && nextValuePos.getInt() > nextOperatorPos.getInt()) {
            // nothing to adjust on the right side
          }

          // Bracket tokens are never merged. An operator followed by "(" waits until the group has
          // become a value, as the '*' in 2*(3+4) does.
          boolean canExecute = true;
          if (operatorToken.isBracketOperator()) {
            canExecute = false;
          }
          if (nextOperatorToken != null && nextOperatorToken.isOpenBracketOperator()) {
            canExecute = false;
          }

          if (canExecute) {
            // priorityp of 0 or 2 means the left operator does not bind more strongly; priorityn
            // of 0 or 1 means the right one does not.
            int priorityp = getPriority(previousOperatorToken, operatorToken);
            int priorityn = getPriority(operatorToken, nextOperatorToken);
            boolean merge = false;
            // With only a right neighbour, merge unless it outranks. Equal levels merge left to
            // right: in 1-2-3 the first '-' gets priorityn 0 and produces -1 first.
            if (previousOperatorToken == null && nextOperatorToken != null) {
              if (priorityn == 0 || priorityn == 1) {
                merge = true;
              }
            } else if (previousOperatorToken != null && nextOperatorToken != null) {
              // Between two operators, merge when priorityp is 0 or 2 and priorityn is 0 or 1, or
              // when the nearest operators are "(" and ")".
              if (previousOperatorToken.isOpenBracketOperator()
                  && nextOperatorToken.isCloseBracketOperator()) {
                merge = true;
              }
              if (priorityp == 0 && priorityn == 0) {
                merge = true;
              } else if (priorityp == 2 && priorityn == 1) {
                merge = true;
              } else if (priorityp == 2 && priorityn == 0) {
                merge = true;
              } else if (priorityp == 0 && priorityn == 1) {
                merge = true;
              } else if (priorityp == 0 && priorityn == 0) {
                merge = true;
              }
            } else if (previousOperatorToken != null && nextOperatorToken == null) {
              // With only a left neighbour, merge unless that neighbour binds more strongly, which
              // is priorityp 1.
              if (priorityp == 0 || priorityp == 2) {
                merge = true;
              }
            } else {
              // An operator with no other operator around it always merges.
              merge = true;
            }

            if (merge) {
              // "!" has no left operand, so mergeTokens gets j - 1 and reads the operand at j + 1.
              // For j at 0 that start is -1, for which getToken returns null.
              if (operatorToken.getOperator().equals("!")) {
                k = mergeTokens(j - 1);
              } else {
                // A binary operator with no value anywhere to its left, as in "*3", is reported as
                // a syntax error together with the expression text.
                if (previousValuePos == null || previousValuePos.isNull()) {
                  throw new MyCalcException(MyUtil.fordit("Syntax error") + ":\n      "
                      + this.oldExpStr);
                }
                // mergeTokens reads the value, operator and operand at previousValuePos and the
                // two positions after it.
                k = mergeTokens(previousValuePos.getInt());
              }
              // An operator that cannot be merged ends the pass; the outer loop runs another pass
              // only if the token count changed.
              if (k == 0) {
                break;
              }
              // Stepping back onto the merged result lets the bracket check see a group that now
              // holds a single value, e.g. (2+3) once 2+3 has become 5.
              j--;


              // search for parenthesis again
              do {
                k = bracketEvaluate(j);
                j -= k;
              } while (k != 0);
            }
          }
        }
      }
    } while (oldSize != this.tokens.size());


    // An empty expression, or operands left unjoined such as "1 2", leaves a count other than one.
    // The leftover tokens are printed through MyUtil.println before MyCalcException is thrown.
    if (this.tokens.size() != 1) {
      // the expression is invalid: more than one token remained
      String segeds = "";
      for (int i = 0; i < this.tokens.size(); i++) {
        segeds += this.tokens.elementAt(i).toString() + " ";
      }
      MyUtil
          .println("An error occurred during the processing of the following expression:" + segeds);
      throw new MyCalcException(getErrorOccurredString());
    }

    MyCalcToken token = (MyCalcToken) this.tokens.elementAt(0);

    // Results built by an operator or a function come back as Integer when whole, so 6/2 returns
    // 3; a lone literal such as 3.0 stays a Double.
    Object retobj = token.getObject();

    return retobj;
  }

  /**
   * The fixed text passes through MyUtil.fordit before the expression is appended, as in the other
   * error messages here.
   */
  public String getErrorOccurredString() {
    return MyUtil
        .fordit("An error occurred during the processing of the following expression")
        + ":\n     " + MyUtil.fordit("Expression:") + " " + this.oldExpStr + "\n";
  }

  /**
   * Looks for a bracket group at pos or just before it, holding either nothing or values separated
   * by commas. Anything else inside, such as an operator or a nested bracket, leaves paramCount at
   * -1 and the list unchanged. After a function token the group is a call whose result replaces
   * the function token; otherwise the brackets are dropped around the value. Returns how many
   * positions the caller should step back, 0 when nothing changed.
   */
  public int bracketEvaluate(int pos) throws Throwable {
    int removeCount = 0;
    int newPos = pos;


    // check if there is the possibility to run a command
    MyCalcToken token = getToken(pos);
    MyCalcToken bracketToken = null;
    MyCalcToken prevToken = null;
    int openBracketPos = -1;
    // pos may be a value right after "(" or the "(" itself; both lead to the same open bracket
    // position.
    if (token != null) {
      if (token.isValue()) {
        prevToken = getToken(pos - 1);
        if (prevToken != null && prevToken.isOpenBracketOperator()) {
          bracketToken = prevToken;
          openBracketPos = pos - 1;
        } else {
          bracketToken = null;
        }
      } else if (token.isOpenBracketOperator()) {
        bracketToken = token;
        openBracketPos = pos;
      }
    }


    // get the parameters of the command
    int paramCount = -1;
    int tempRemoveCount = 0;
    MyCalcToken functionToken = null;
    MyCalcToken param1 = null;
    MyCalcToken param2 = null;
    MyCalcToken param3 = null;
    MyCalcToken params[] = null;
    if (bracketToken != null && bracketToken.isOpenBracketOperator()) {
      // The token before "(" is a call target only if it is a function token, that is a name that
      // matched no column.
      token = getToken(openBracketPos - 1);
      if (token != null && token.isFunction()) {
        functionToken = token;
      }


      int tempParamCount = 0;
      tempRemoveCount = 0;
      MyVector tempParamTokensV = new MyVector();
      int n = openBracketPos + 1;
      // Grammar: a value must follow "(" or ",", a comma must follow a value, and ")" must follow
      // "(" or a value. For LEFT('abc',2) the scan visits 'abc', ',', 2 and ')', giving paramCount
      // 2 and removeCount 4.
      while (n < this.tokens.size()) {
        prevToken = getToken(n - 1);
        token = getToken(n);
        tempRemoveCount++;
        if (token != null) {
          if (token.isCloseBracketOperator()) {
            if (prevToken != null
                && (prevToken.isOpenBracketOperator() || prevToken.isValue())) {
              // paramCount and removeCount are set only on a well-formed closing bracket, so a
              // broken group is left as it is.
              paramCount = tempParamCount; // only read here the correct info ...
              removeCount = tempRemoveCount;
            }
            break;
          } else if (token.isValue()) {
            if (prevToken != null
                && (prevToken.isOpenBracketOperator() || prevToken.isComma())) {
              tempParamCount++;
              tempParamTokensV.add(token);
            } else {
              break;
            }
          } else if (token.isComma()) {
            if (prevToken != null && prevToken.isValue()) {
              //donothing->ok
            } else {
              break;
            }
          } else {
            break;
          }
        } else {
          break;
        }
        n++;
      } // end of while


      // params holds exactly paramCount tokens; param1 to param3 are shortcuts to the first three.
      if (paramCount >= 0) {
        params = new MyCalcToken[paramCount];
      } else {
        params = new MyCalcToken[0];
      }
      if (paramCount > 0) {
        for (int n2 = 0; n2 < tempParamTokensV.size(); n2++) {
          params[n2] = (MyCalcToken) tempParamTokensV.get(n2);
        }
        if (paramCount >= 1) {
          param1 = params[0];
        }
        if (paramCount >= 2) {
          param2 = params[1];
        }
        if (paramCount >= 3) {
          param3 = params[2];
        }
      }

    } // end of if OpenBracketOper


    // if command found, good - execute it
    if (paramCount != -1) {

      if (functionToken != null && functionToken.isFunction()) {
        String function = functionToken.getFunction();
        function = function.toUpperCase();

        // The first argument is copied into calcResult by type, so one-argument functions work
        // directly on fields like calcResult.newNumber. Numbers are widened to double, e.g.
        // SQRT(16) computes on 16.0.
        MyCalcResult calcResult = new MyCalcResult();

        // take over the value of the first parameter
        if (paramCount == 0 || param1.isNull()) {
          // donothing
        } else if (param1.isNumber()) {
          calcResult.newNumber = param1.getNumber().doubleValue();
        } else if (param1.isString()) {
          calcResult.newString = param1.getString();
        } else if (param1.isDate()) {
          calcResult.newDate = param1.getDate();
        } else if (param1.isTimestamp()) {
          calcResult.newTimestamp = param1.getTimestamp();
        } else if (param1.isBoolean()) {
          calcResult.newBoolean = param1.getBoolean();
        }

        // Every branch below sets known to false when the name or the argument types do not match,
        // which hands the call on to myCalcFunctions.
        calcResult.known = true; // default is known execution

        // builtin functions
        if (!this.enableInternalFunctionToken) {
          calcResult.known = false;
        } else if (paramCount == 0) {
          // RANDOM gives Math.random's value in [0, 1); COUNT gives the data store's row count, or
          // 0 without one.
          if (function.equals("RANDOM")) {
            calcResult.newNumber = Math.random();
          } else if (function.equals("COUNT")) {
            calcResult.newNumber = 0;
            if (this.parentDataStore != null) {
              calcResult.newNumber = this.parentDataStore.getRowCount();
            }
          } else {
            calcResult.known = false;
          }
        } else if (paramCount == 1) {

          // DOUBLE tipus (number)
          if (param1.isNumber()) {

            // Each math function reads and writes calcResult.newNumber as a double; the result
            // token later becomes an Integer when whole, so ABS(-3) yields 3.
            if (function.equals("SQRT")) {
              calcResult.newNumber = Math.sqrt(calcResult.newNumber);
            } else if (function.equals("SIN")) {
              calcResult.newNumber = Math.sin(calcResult.newNumber);
            } else if (function.equals("COS")) {
              calcResult.newNumber = Math.cos(calcResult.newNumber);
            } else if (function.equals("TAN")) {
              calcResult.newNumber = Math.tan(calcResult.newNumber);
            } else if (function.equals("ASIN")) {
              calcResult.newNumber = Math.asin(calcResult.newNumber);
            } else if (function.equals("ACOS")) {
              calcResult.newNumber = Math.acos(calcResult.newNumber);
            } else if (function.equals("ATAN")) {
              calcResult.newNumber = Math.atan(calcResult.newNumber);
            } else if (function.equals("EXP")) {
              calcResult.newNumber = Math.exp(calcResult.newNumber);
            } else if (function.equals("LOG")) {
              calcResult.newNumber = Math.log(calcResult.newNumber);
            } else if (function.equals("CEIL")) { // (ceiling)
              calcResult.newNumber = Math.ceil(calcResult.newNumber);
            } else if (function.equals("FLOOR")) {
              calcResult.newNumber = Math.floor(calcResult.newNumber);
            } else if (function.equals("RINT")) {
              calcResult.newNumber = Math.rint(calcResult.newNumber);
            } else if (function.equals("ROUND")) {
              // Math.round returns a long, which is widened back to double here.
              calcResult.newNumber = Math.round(calcResult.newNumber);
            } else if (function.equals("ABS")) {
              calcResult.newNumber = Math.abs(calcResult.newNumber);
            } else if (function.equals("TOSTRING") || function.equals("STRING")) {
              // TOSTRING(nm1)
              calcResult.newString = param1.getNumber().toString();
              // Uses the Number's own toString, so an Integer 5 gives "5" and a Double 5.0 gives
              // "5.0".
              calcResult.resultIsString = true;
            } else if (function.equals("CHAR") || function.equals("CHARACTER")) {
              // CHAR(nm1)
              Character ch = new Character((char) param1.getNumber().intValue());
              calcResult.newString = "" + ch;
              // The number's int value is cast to a char, e.g. CHAR(65) gives "A".
              calcResult.resultIsString = true;
            } else {
              calcResult.known = false;
            }
          }

          // STRING tipus
          else if (param1.isString()) {

            if (function.equals("LEN")) {
              // LEN and LENGTH are the same Java String length.
              calcResult.newNumber = calcResult.newString.length();
            } else if (function.equals("LENGTH")) {
              calcResult.newNumber = calcResult.newString.length();
            } else if (function.equals("UPPER") || function.equals("TOUPPERCASE")) {
              // TOUPPERCASE(str1)
              calcResult.newString = calcResult.newString.toUpperCase();
              calcResult.resultIsString = true;
            } else if (function.equals("LOWER") || function.equals("TOLOWERCASE")) {
              calcResult.newString = calcResult.newString.toLowerCase();
              calcResult.resultIsString = true;
            } else if (function.equals("TRIM") || function.equals("ALLTRIM")) {
              calcResult.newString = calcResult.newString.trim();
              calcResult.resultIsString = true;
            } else if (function.equals("INT") || function.equals("TOINT")) {
              // INT and DOUBLE parse the text through the MyUtil helpers and return a number.
              calcResult.newNumber = MyUtil.stringToInt(calcResult.newString);
            } else if (function.equals("DOUBLE") || function.equals("TODOUBLE")
                || function.equals("DEC")) {
              calcResult.newNumber = MyUtil.stringToDouble(calcResult.newString);
            } else if (function.equals("DATE") || function.equals("TODATE")
                || function.equals("TO_DATE")) {
              // TODATE(str1)
              calcResult.newDate = Date.valueOf(calcResult.newString);
              // Date.valueOf needs yyyy-[m]m-[d]d and throws IllegalArgumentException for any
              // other text.
              calcResult.resultIsDate = true;
            } else if (function.equals("DATETIME") || function.equals("TODATETIME")
                || function.equals("TO_DATETIME") || function.equals("TIMESTAMP")
                || function.equals("TOTIMESTAMP") || function.equals("TO_TIMESTAMP")) {
              // TOTIMESTAMP(str1)
              calcResult.newTimestamp = Timestamp.valueOf(calcResult.newString);
              // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
              // IllegalArgumentException otherwise.
              calcResult.resultIsTimestamp = true;
            }

            // aggregate: the string is an expression evaluated on every row of the data store
            else if (function.equals("SUM") || function.equals("AVG")) {
              // The argument is expression text, re-tokenized for each row by a child calculator
              // so that names inside it resolve to that row. Null results add nothing but still
              // count: row values 2, null, 4 give SUM 6 and AVG 6/3 = 2. A non-number throws.
              // These aggregates read the row count directly, so parentDataStore must be set.
              MyCalc myCalc = new MyCalc(this, true);
              String str1 = calcResult.newString;
              double sum = 0;
              int cnt = 0;
              for (int rowNum = 0; rowNum < this.parentDataStore
                  .getRowCount(); rowNum++) {
                myCalc.setExpression(str1, rowNum);
                Object obj = myCalc.calculate();
                if (obj != null) {
                  if (obj instanceof Number) {
                    sum += ((Number) obj).doubleValue();
                  } else {
                    throw new MyCalcException(MyUtil
                        .fordit("This is not a numeric expression")
                        + ":\n   " + str1 + "\n" + MyUtil.fordit("Result:")
                        + obj + "\n" + MyUtil.fordit("Type:") + obj.getClass());
                  }
                }
                cnt++;
              }
              if (function.equals("SUM")) {
                calcResult.newNumber = sum;
              } else if (function.equals("AVG")) {
                // With no rows AVG yields 0 instead of dividing by zero.
                if (cnt == 0) {
                  calcResult.newNumber = 0;
                } else {
                  calcResult.newNumber = sum / cnt;
                }
              }
            }


            // aggregate: compares the values of the expression on every row
            else if (function.equals("MAX") || function.equals("MIN")) {
              // Keeps the first non-null row value and replaces it only on a strictly greater
              // (MAX) or strictly smaller (MIN) MyUtil.compare result, so ties keep the earliest
              // row. The winner's Java type picks the result kind; any other object is returned as
              // its toString text.
              MyCalc myCalc = new MyCalc(this, true);
              String str1 = calcResult.newString;
              Object maxObj = null;
              for (int rowNum = 0; rowNum < this.parentDataStore
                  .getRowCount(); rowNum++) {
                myCalc.setExpression(str1, rowNum);
                Object obj = myCalc.calculate();
                if (obj != null) {
                  if (maxObj != null) {
                    int cmp = MyUtil.compare(obj, maxObj);
                    if (function.equals("MAX")) {
                      if (cmp > 0) {
                        maxObj = obj;
                      }
                    } else {
                      if (cmp < 0) {
                        maxObj = obj;
                      }
                    }
                  } else {
                    maxObj = obj;
                  }
                }
              }
              if (maxObj != null) {
                if (maxObj instanceof Number) {
                  calcResult.newNumber = ((Number) maxObj).doubleValue();
                } else if (maxObj instanceof Boolean) {
                  calcResult.newBoolean = ((Boolean) maxObj).booleanValue();
                  calcResult.resultIsBoolean = true;
                } else if (maxObj instanceof Date) {
                  calcResult.newDate = (Date) maxObj;
                  calcResult.resultIsDate = true;
                } else if (maxObj instanceof Timestamp) {
                  calcResult.newTimestamp = (Timestamp) maxObj;
                  calcResult.resultIsTimestamp = true;
                } else {
                  calcResult.newString = maxObj.toString();
                  calcResult.resultIsString = true;
                }
              }
            }


            // NEXT/PREV/PREVIOUS: value of the named column in the next or previous row
            else if (function.equals("NEXT") || function.equals("PREV")
                || function.equals("PREVIOUS")) {
              // Reads the column named by the string in the row after or before
              // parentDataStoreRow; the column's short type picks the result kind. An unknown
              // column or an unhandled type leaves the call to myCalcFunctions.
              int col = -1;
              if (this.parentDataStore != null) {
                col = this.parentDataStore.getColumnNumber(calcResult.newString);
              }
              if (col != -1) {
                int rowNum = this.parentDataStoreRow;
                if (function.equals("NEXT")) {
                  rowNum++;
                } else {
                  rowNum--;
                }
                String colType = MyDataStore.getShortColumnType(this.parentDataStore
                    .getColumnDbType(col));
                // Outside the row range there is no value: S gives "", N gives 0 and D a null
                // timestamp, so NEXT on the last row or PREV on row 0 still returns something.
                if (rowNum >= 0 && rowNum < this.parentDataStore.getRowCount()) {
                  Object obj = this.parentDataStore.getValueAt(rowNum, col);
                  if ("S".equals(colType)) {
                    calcResult.newString = "" + obj;
                    calcResult.resultIsString = true;
                  } else if ("N".equals(colType)) {
                    calcResult.newNumber = ((Number) obj).doubleValue();
                  } else if ("D".equals(colType)) {
                    // Values of D columns are taken as Timestamp.
                    obj = (Timestamp) obj;
                    calcResult.newTimestamp = (Timestamp) obj;
                    calcResult.resultIsTimestamp = true;
                  } else {
                    calcResult.known = false;
                  }
                } else {
                  if ("S".equals(colType)) {
                    calcResult.newString = "";
                    calcResult.resultIsString = true;
                  } else if ("N".equals(colType)) {
                    calcResult.newNumber = 0;
                  } else if ("D".equals(colType)) {
                    calcResult.newTimestamp = null;
                    calcResult.resultIsTimestamp = true;
                  } else {
                    calcResult.known = false;
                  }
                }
              } else {
                calcResult.known = false;
              }
            } else {
              calcResult.known = false;
            }
          } // end of STRING paramas

          // DATE tipus
          else if (param1.isDate()) {

            // These use the java.util.Date getters, so YEAR counts years since 1900 (a year of
            // 2000 gives 100), MONTH counts from 0, DAY is the day of the week with 0 for Sunday,
            // and TIME is milliseconds since the epoch.
            if (function.equals("YEAR")) {
              calcResult.newNumber = calcResult.newDate.getYear();
            } else if (function.equals("MONTH")) {
              calcResult.newNumber = calcResult.newDate.getMonth();
            } else if (function.equals("DAY")) {
              calcResult.newNumber = calcResult.newDate.getDay();
            } else if (function.equals("HOURS")) {
              calcResult.newNumber = calcResult.newDate.getHours();
            } else if (function.equals("MINUTES")) {
              calcResult.newNumber = calcResult.newDate.getMinutes();
            } else if (function.equals("SECONDS")) {
              calcResult.newNumber = calcResult.newDate.getSeconds();
            } else if (function.equals("TIME")) {
              calcResult.newNumber = calcResult.newDate.getTime();
            } else if (function.equals("TOSTRING") || function.equals("STRING")) {
              // TOSTRING(dt1)
              calcResult.newString = param1.getDate().toString();
              calcResult.resultIsString = true;
            } else {
              calcResult.known = false;
            }
          }

          else if (param1.isTimestamp()) {

            // The same getters as for dates, applied to the timestamp.
            if (function.equals("YEAR")) {
              calcResult.newNumber = calcResult.newTimestamp.getYear();
            } else if (function.equals("MONTH")) {
              calcResult.newNumber = calcResult.newTimestamp.getMonth();
            } else if (function.equals("DAY")) {
              calcResult.newNumber = calcResult.newTimestamp.getDay();
            } else if (function.equals("HOURS")) {
              calcResult.newNumber = calcResult.newTimestamp.getHours();
            } else if (function.equals("MINUTES")) {
              calcResult.newNumber = calcResult.newTimestamp.getMinutes();
            } else if (function.equals("SECONDS")) {
              calcResult.newNumber = calcResult.newTimestamp.getSeconds();
            } else if (function.equals("TIME")) {
              calcResult.newNumber = calcResult.newTimestamp.getTime();
            } else if (function.equals("TOSTRING") || function.equals("STRING")) {
              // TOSTRING(ts1)
              calcResult.newString = param1.getTimestamp().toString();
              calcResult.resultIsString = true;
            } else {
              calcResult.known = false;
            }
          }

          else {
            calcResult.known = false;
          }
        } // end of 1 parameter functions

        else if (paramCount == 2) {

          // Two strings enter this branch, and so does COUNTRANGE with two numbers; COUNTRANGE is
          // tested here because its numeric arguments would otherwise reach the number-number
          // branch.
          if ((param1.isString() && param2.isString())
              || (function.equals("COUNTRANGE") && param1.isNumber() && param2.isNumber())) {

            // INDEXOF, CHARINDEX, POS and LASTINDEXOF return String positions counted from 0, or
            // -1 when the second string does not occur.
            if (function.equals("INDEXOF") || function.equals("CHARINDEX")
                || function.equals("POS")) { // "CHARINDEX" -> SQL, "POS" Delphi, "INDEXOF" ->
                                              // JavaScript

              // INDEXOF(str1, char1)
              calcResult.newNumber = calcResult.newString.indexOf(param2.getString());
            } else if (function.equals("LASTINDEXOF")) {
              // LASTINDEXOF(str1, char1)
              calcResult.newNumber = calcResult.newString.lastIndexOf(param2.getString());
            }

            else if (function.equals("SUMWHERE")
                || function.equals("AVGWHERE")) {
              // The second string is a condition evaluated first for each row; only rows giving
              // Boolean true add the first expression's value, and a null condition counts as
              // false. AVGWHERE divides by the matching rows: three matches with values 1, 2 and
              // null give 3/3 = 1, and no match gives 0.
              MyCalc myCalc = new MyCalc(this, true);
              MyCalc myCalc2 = new MyCalc(this, true);
              String str1 = calcResult.newString;

              String str2 = param2.getString();
              double sum = 0;
              int cnt = 0;
              for (int rowNum = 0; rowNum < this.parentDataStore
                  .getRowCount(); rowNum++) {
                myCalc2.setExpression(str2, rowNum);
                Object obj2 = myCalc2.calculate();
                if (obj2 == null) {
                  obj2 = new Boolean(false);
                }

                if (obj2 instanceof Boolean && ((Boolean) obj2).booleanValue()) {
                  myCalc.setExpression(str1, rowNum);
                  Object obj = myCalc.calculate();
                  if (obj != null) {
                    if (obj instanceof Number) {
                      sum += ((Number) obj).doubleValue();
                    } else {
                      throw new MyCalcException(MyUtil
                          .fordit("This is not a numeric expression")
                          + ":\n   " + str1 + "\n" + MyUtil.fordit("Result:")
                          + obj + "\n" + MyUtil.fordit("Type:") + obj.getClass());
                    }
                  }
                  cnt++;
                }
              }
              if (function.equals("SUMWHERE")) {
                calcResult.newNumber = sum;

              } else if (function.equals("AVGWHERE")) {
                if (cnt == 0) {
                  calcResult.newNumber = 0;
                } else {
                  calcResult.newNumber = sum / cnt;
                }
              }
            } else if (function.equals("COUNTRANGE") && param1.isNumber()) {
              // COUNTRANGE(from, to) clamps from at 0 and to at the last row, then counts to -
              // from + 1. With 4 rows, COUNTRANGE(2, 9) gives 3 - 2 + 1 = 2. Without a data store
              // it returns 0.
              calcResult.newNumber = 0;
              if (this.parentDataStore != null) {
                int range1 = param1.getNumber().intValue();
                if (range1 < 0) {
                  range1 = 0;
                }
                int range2 = param2.getNumber().intValue();
                if (range2 > this.parentDataStore.getRowCount() - 1) {
                  range2 = this.parentDataStore.getRowCount() - 1;
                }
                rangeCalc(function, "", range1, range2, calcResult);
              }
            }


            else {
              calcResult.known = false;
            }


          } else if (param1.isNumber() && param2.isNumber()) {

            // ROUND(x, digits) passes the digit count as an int to MyUtil.round.
            if (function.equals("ROUND")) {
              calcResult.newNumber =
                  MyUtil.round(calcResult.newNumber, param2.getNumber().intValue());
            } else {
              calcResult.known = false;
            }


          } else if (param1.isString() && param2.isNumber()) {

            // LEFT and RIGHT pass the count as an int to the matching MyUtil helper.
            if (function.equals("LEFT")) {
              calcResult.newString =
                  MyUtil.left(calcResult.newString, param2.getNumber().intValue());
              calcResult.resultIsString = true;
            } else if (function.equals("RIGHT")) {
              calcResult.newString =
                  MyUtil.right(calcResult.newString, param2.getNumber().intValue());
              calcResult.resultIsString = true;
            } else {
              calcResult.known = false;
            }


          } else {
            calcResult.known = false;
          }

        } // end of 2 parameters


        else if (paramCount == 3) {

          if (param1.isString() && param2.isNumber() && param3.isNumber()) {
            // MID(str, start, length) counts from 0: MID('abcdef', 1, 3) gives "bcd". SUBSTRING
            // takes an exclusive end instead, so SUBSTRING('abcdef', 1, 3) gives "bc".
            // Out-of-range positions make String.substring throw StringIndexOutOfBoundsException.
            if (function.equals("MID")) {
              calcResult.newString =
                  calcResult.newString
                      .substring(param2.getNumber().intValue(), param2.getNumber().intValue()
                          + param3.getNumber().intValue());
              calcResult.resultIsString = true;
            } else if (function.equals("SUBSTRING")) {
              calcResult.newString =
                  calcResult.newString
                      .substring(param2.getNumber().intValue(), param3.getNumber().intValue());
              calcResult.resultIsString = true;
            } else if (function.equals("SUMRANGE") || function.equals("AVGRANGE")) {
              // SUMRANGE and AVGRANGE(expr, from, to) work on rows from..to inclusive after
              // clamping; the row count is read directly, so a data store is required.
              int range1 = param2.getNumber().intValue();
              if (range1 < 0) {
                range1 = 0;
              }
              int range2 = param3.getNumber().intValue();
              if (range2 > this.parentDataStore.getRowCount() - 1) {
                range2 = this.parentDataStore.getRowCount() - 1;
              }
              rangeCalc(function, calcResult.newString, range1, range2, calcResult);

            } else {
              calcResult.known = false;
            }

          }

          else if (param1.isString() && param2.isString() && param3.isString()) {
            // As with String.replaceFirst and replaceAll, the second argument is a regular
            // expression and the third a replacement string.
            if (function.equals("REPLACEFIRST")) {
              calcResult.newString =
                  calcResult.newString.replaceFirst(param2.getString(), param3.getString());
              calcResult.resultIsString = true;
            } else if (function.equals("REPLACEALL")) {
              calcResult.newString =
                  calcResult.newString.replaceAll(param2.getString(), param3.getString());
              calcResult.resultIsString = true;
            } else {
              calcResult.known = false;
            }
          }

          else if (param1.isBoolean() && param2.isNumber() && param3.isNumber()) {
            // IF(cond, a, b) chooses by the boolean copied into calcResult.newBoolean. Both
            // branches must have the same type (number, string, date, timestamp or boolean);
            // otherwise the call falls through to myCalcFunctions.
            if (function.equals("IF")) {
              if (calcResult.newBoolean) {
                calcResult.newNumber = param2.getNumber().doubleValue();
              } else {
                calcResult.newNumber = param3.getNumber().doubleValue();
              }
            } else {
              calcResult.known = false;
            }
          }

          else if (param1.isBoolean() && param2.isString() && param3.isString()) {
            if (function.equals("IF")) {
              if (calcResult.newBoolean) {
                calcResult.newString = param2.getString();
              } else {
                calcResult.newString = param3.getString();
              }
              calcResult.resultIsString = true;
            } else {
              calcResult.known = false;
            }
          }

          else if (param1.isBoolean() && param2.isDate() && param3.isDate()) {
            if (function.equals("IF")) {
              if (calcResult.newBoolean) {
                calcResult.newDate = param2.getDate();
              } else {
                calcResult.newDate = param3.getDate();
              }
              calcResult.resultIsDate = true;
            } else {
              calcResult.known = false;
            }
          }

          else if (param1.isBoolean() && param2.isTimestamp() && param3.isTimestamp()) {
            if (function.equals("IF")) {
              if (calcResult.newBoolean) {
                calcResult.newTimestamp = param2.getTimestamp();
              } else {
                calcResult.newTimestamp = param3.getTimestamp();
              }
              calcResult.resultIsTimestamp = true;
            } else {
              calcResult.known = false;
            }
          }

          else if (param1.isBoolean() && param2.isBoolean() && param3.isBoolean()) {
            if (function.equals("IF")) {
              if (calcResult.newBoolean) {
                calcResult.newBoolean = param2.getBoolean();
              } else {
                calcResult.newBoolean = param3.getBoolean();
              }
              calcResult.resultIsBoolean = true;
            } else {
              calcResult.known = false;
            }
          }


          else {
            calcResult.known = false;
          }

        } // end of 3 parameters


        // The hook sees the upper-cased name and all argument tokens, and must set known for its
        // result to be used.
        if (!calcResult.known && this.myCalcFunctions != null) {
          this.myCalcFunctions.evaluateFunction(this, function, paramCount, params, calcResult);
        }


        // if command was executed do
        if (calcResult.known) {


          // remove the parameters and fix the positions
          for (int n = 1; n <= removeCount; n++) {
            // Removes the removeCount tokens (arguments, commas and ")") and then "(". The
            // function token at openBracketPos - 1 is left in place to be overwritten by the
            // result.
            this.tokens.removeElementAt(openBracketPos + 1);
          }
          this.tokens.removeElementAt(openBracketPos);
          newPos = openBracketPos - 1;


          // replace the command with the result
          MyCalcToken newToken = new MyCalcToken();
          // The result type is chosen in this order: null number, null boolean, string, date,
          // timestamp, boolean, set, map; otherwise a number, stored as Integer when whole, so
          // SQRT(16) gives 4 rather than 4.0.
          if (calcResult.newNumberIsNull) {
            newToken.setNumber(null);
          } else if (calcResult.newBooleanIsNull) {
            newToken.setBoolean(null);
          } else if (calcResult.resultIsString) {
            newToken.setString(calcResult.newString);
          } else if (calcResult.resultIsDate) {
            newToken.setDate(calcResult.newDate);
          } else if (calcResult.resultIsTimestamp) {
            newToken.setTimestamp(calcResult.newTimestamp);
          } else if (calcResult.resultIsBoolean) {
            newToken.setBoolean(new Boolean(calcResult.newBoolean));
          } else if (calcResult.resultIsHashSet) {
            newToken.setHashSet(calcResult.newHashSet);
          } else if (calcResult.resultIsHashMap) {
            newToken.setHashMap(calcResult.newHashMap);
          } else if (isIntegerDouble(calcResult.newNumber)) {
            newToken.setNumber(new Integer((int) calcResult.newNumber));
          } else {
            newToken.setNumber(new Double(calcResult.newNumber));
          }
          this.tokens.setElementAt(newToken, openBracketPos - 1);

        }

      }


      // brackets with no function - remove them!
      else {
        // For a plain group, "()" is removed entirely, and "(v)" loses the ")" at openBracketPos +
        // 2 and then "(", which leaves v; 2*(7) becomes 2*7.
        if (paramCount == 0) {
          this.tokens.removeElementAt(openBracketPos + 1);
          this.tokens.removeElementAt(openBracketPos);
        } else {

          this.tokens.removeElementAt(openBracketPos + 2);
          this.tokens.removeElementAt(openBracketPos);
        }
        newPos = openBracketPos - 1;

      }


    } // end of if OBRACK


    // Distance back to where the result lies. A call whose "(" is at index 1 puts its result at 0
    // and returns 1; when nothing happened newPos equals pos and 0 is returned.
    return pos - newPos;
  }

  /**
   * Evaluates exp1Str with a child calculator for rows range1Int to range2Int inclusive. Null
   * results add nothing but are counted, and non-numbers throw. An empty range, where range1Int is
   * greater than range2Int, gives 0 for both sum and average. COUNTRANGE only counts, range2Int -
   * range1Int + 1.
   */
  public void rangeCalc(String funcStr, String exp1Str, int range1Int, int range2Int,
                 MyCalcResult calcResult) throws Throwable {
    // Setting known first means bracketEvaluate always treats these calls as resolved.
    calcResult.known = true;
    if (!funcStr.equals("COUNTRANGE")) {
      MyCalc myCalc = new MyCalc(this, true);
      String str1 = exp1Str;
      double sum = 0;
      int cnt = 0;
      for (int rowNum = range1Int; rowNum <= range2Int; rowNum++) {
        myCalc.setExpression(str1, rowNum);
        Object obj = myCalc.calculate();
        if (obj != null) {
          if (obj instanceof Number) {
            sum += ((Number) obj).doubleValue();
          } else {
            throw new MyCalcException(MyUtil
                .fordit("This is not a numeric expression")
                + ":\n   " + str1 + "\n" + MyUtil.fordit("Result:")
                + obj + "\n" + MyUtil.fordit("Type:") + obj.getClass());
          }
        }
        cnt++;
      }
      if (funcStr.equals("SUMRANGE")) {
        calcResult.newNumber = sum;
      } else if (funcStr.equals("AVGRANGE")) {
        if (cnt == 0) {
          calcResult.newNumber = 0;
        } else {
          calcResult.newNumber = sum / cnt;
        }
      }


    } else if (funcStr.equals("COUNTRANGE")) {
      calcResult.newNumber = range2Int - range1Int + 1;
    }
  }

  /**
   * Applies the operator at pos + 1 to the value at pos and the token at pos + 2, and replaces
   * them with one result token; "!" uses only pos + 2 and writes its result at pos + 1. Operators
   * from operatorsStr follow the arithmetic and logical rules, all others relational comparison,
   * with myCalcMerge asked first in both. Returns 1 after replacing, and 0 when the operand types
   * are not handled, leaving the list unchanged.
   */
  public int mergeTokens(int pos) {
    int tagSzam = 3; // number of tokens to be merged
    boolean known = false;


    // get the three params around the operator
    MyCalcToken previousToken = getToken(pos);
    MyCalcToken operatorToken = getToken(pos + 1);
    MyCalcToken nextToken = getToken(pos + 2);
    String operatorStr = operatorToken.getOperator();

    MyCalcResult calcResult = new MyCalcResult();

    if (isThisStringAnOperator(operatorStr)) {

      // execute the operator
      if (this.myCalcMerge != null) {
        this.myCalcMerge.evaluateMerge(this, previousToken, operatorToken,
            nextToken, calcResult);
      }
      if (!calcResult.known) {


        // default is known execution
        calcResult.known = true;


        // NOT operator (!)
        if (operatorStr.equals("!")) {
          // tagSzam is the number of tokens consumed: 3 for a binary operator, 2 for NOT.
          tagSzam = 2;
        }

        // if NOT
        if (tagSzam == 2) {

          // NOT works on a boolean and on MyHashSet and MyHashMap through their not methods; other
          // operand types are left unmerged.
          if (nextToken == null) {
            calcResult.known = false;

            // NOT boolean expr
          } else if (nextToken.isBoolean()) {
            calcResult.resultIsBoolean = true;
            boolean nextBoolean = nextToken.getBoolean().booleanValue();

            if (operatorStr.equals("!")) {
              calcResult.newBoolean = !nextBoolean;
            } else {
              calcResult.known = false;
            }
          }

          // NOT hashset expr
          else if (nextToken.isHashSet()) {
            calcResult.resultIsHashSet = true;
            MyHashSet nextHashSet = null;
            if (nextToken.isHashSet()) {
              nextHashSet = nextToken.getHashSet();
            }

            if (operatorStr.equals("!")) {
              calcResult.newHashSet = nextHashSet.not();
            } else {
              calcResult.known = false;
            }
          }

          // NOT hashmap expr
          else if (nextToken.isHashMap()) {
            calcResult.resultIsHashMap = true;
            MyHashMap nextHashMap = null;
            if (nextToken.isHashMap()) {
              nextHashMap = nextToken.getHashMap();
            }

            if (operatorStr.equals("!")) {
              calcResult.newHashMap = nextHashMap.not();
            } else {
              calcResult.known = false;
            }
          }

          else {
            calcResult.known = false;
          }
        }

        // not NOT
        else {
          // A null on either side gives a null number whichever of these operators is used, so
          // NULL + 1 is null.
          if (previousToken.isNull() || (nextToken != null && nextToken.isNull())) {
            calcResult.newNumberIsNull = true; // NULL operand gives NULL result
          }

          else if (nextToken == null) {
            calcResult.known = false;
          }

          // boolean expr operator expr
          else if (previousToken.isBoolean() && nextToken.isBoolean()) {

            calcResult.resultIsBoolean = true;
            boolean previousBoolean = previousToken.getBoolean().booleanValue();
            boolean nextBoolean = nextToken.getBoolean().booleanValue();

            if (operatorStr.equals("&")) {
              calcResult.newBoolean = (previousBoolean && nextBoolean);
            } else if (operatorStr.equals("|")) {
              calcResult.newBoolean = (previousBoolean || nextBoolean);
            } else {
              calcResult.known = false;
            }
          }

          // number expr operator number expr
          else if (previousToken.isNumber() && nextToken.isNumber()) {

            // Numbers combine as doubles: 7/2 gives 3.5 and stays Double, while 6/2 gives 3.0 and
            // is stored as Integer 3. Division by zero follows double rules, so 1/0 gives
            // Infinity.
            double number1 = previousToken.getNumber().doubleValue();
            double number2 = nextToken.getNumber().doubleValue();
            if (operatorStr.equals("*")) {
              calcResult.newNumber = number1 * number2;
            } else if (operatorStr.equals("/")) {
              calcResult.newNumber = number1 / number2;
            } else if (operatorStr.equals("+")) {
              calcResult.newNumber = number1 + number2;
            } else if (operatorStr.equals("-")) {
              calcResult.newNumber = number1 - number2;
            }

            else {
              calcResult.known = false;
            }
          }

          // string expr operator string expr
          else if (previousToken.isString() && nextToken.isString()) {

            // Only "+" works on two strings, and it concatenates them.
            calcResult.resultIsString = true;
            String string1 = previousToken.getString();
            String string2 = nextToken.getString();
            if (operatorStr.equals("+")) {
              calcResult.newString = string1 + string2;
            } else {
              calcResult.known = false;
            }
          }

          // number expr operator string expr
          else if (previousToken.isNumber() && nextToken.isString()) {

            // The Number's toString is concatenated, so 2+'a' gives "2a" and 1.5+'a' gives "1.5a".
            calcResult.resultIsString = true;
            String string1 = previousToken.getNumber() + "";
            String string2 = nextToken.getString();
            if (operatorStr.equals("+")) {
              calcResult.newString = string1 + string2;
            } else {
              calcResult.known = false;
            }

          }

          // string expr operator number expr
          else if (previousToken.isString() && nextToken.isNumber()) {

            calcResult.resultIsString = true;
            String string1 = previousToken.getString();
            String string2 = nextToken.getNumber() + "";
            if (operatorStr.equals("+")) {
              calcResult.newString = string1 + string2;
            } else {
              calcResult.known = false;
            }
          }

          // hashset expr operator hashset expr
          else if (previousToken.isHashSet() && nextToken.isHashSet()) {
            // "&" and "|" call MyHashSet's and and or; the map case below does the same with
            // MyHashMap.
            calcResult.resultIsHashSet = true;
            MyHashSet previousHashSet = null;
            MyHashSet nextHashSet = null;
            if (previousToken.isHashSet() || nextToken.isHashSet()) {
              previousHashSet = previousToken.getHashSet();
              nextHashSet = nextToken.getHashSet();
            }

            if (operatorStr.equals("&")) {
              calcResult.newHashSet = previousHashSet.and(nextHashSet);
            } else if (operatorStr.equals("|")) {
              calcResult.newHashSet = previousHashSet.or(nextHashSet);
            } else {
              calcResult.known = false;
            }
          }

          // hashmap expr operator hashmap expr
          else if (previousToken.isHashMap() && nextToken.isHashMap()) {
            calcResult.resultIsHashMap = true;
            MyHashMap previousHashMap = null;
            MyHashMap nextHashMap = null;
            if (previousToken.isHashMap() || nextToken.isHashMap()) {
              previousHashMap = previousToken.getHashMap();
              nextHashMap = nextToken.getHashMap();
            }

            if (operatorStr.equals("&")) {
              calcResult.newHashMap = previousHashMap.and(nextHashMap);
            } else if (operatorStr.equals("|")) {
              calcResult.newHashMap = previousHashMap.or(nextHashMap);
            } else {
              calcResult.known = false;
            }
          }

          else {
            calcResult.known = false;
          }

          known = calcResult.known;
        }
      }

      if (calcResult.known) {


        // remove the elements, and modify the positions
        if (tagSzam == 3) {
          // Removing from the right first keeps pos + 1 pointing at the operator when it is
          // removed; the result then overwrites the left value at pos.
          this.tokens.removeElementAt(pos + 2);
          this.tokens.removeElementAt(pos + 1);
        } else {
          if (tagSzam == 2) {
            // For NOT only the operator is removed; its operand moves to pos + 1 and is
            // overwritten there.
            this.tokens.removeElementAt(pos + 1);
          }
        }


        // replace the command with the result
        MyCalcToken calcToken = new MyCalcToken();
        if (calcResult.newNumberIsNull) {
          calcToken.setNumber(null);
        } else if (calcResult.resultIsString) {
          calcToken.setString(calcResult.newString);
        } else if (calcResult.resultIsBoolean) {
          calcToken.setBoolean(new Boolean(calcResult.newBoolean));
        } else if (calcResult.resultIsHashSet) {
          calcToken.setHashSet(calcResult.newHashSet);
        } else if (calcResult.resultIsHashMap) {
          calcToken.setHashMap(calcResult.newHashMap);
        } else if (isIntegerDouble(calcResult.newNumber)) {
          calcToken.setNumber(new Integer((int) calcResult.newNumber));
        } else {
          calcToken.setNumber(new Double(calcResult.newNumber));
        }

        if (tagSzam == 3) {
          this.tokens.setElementAt(calcToken, pos);
        } else {
          this.tokens.setElementAt(calcToken, pos + 1);
        }

        // Tells calculate the list shrank and it should step back onto the result.
        return 1;
      }

    }


    // relational operators (=, <>, <, >, <=, >=)
    else {

      // execute the operator
      if (this.myCalcMerge != null) {
        // The hook gets the first chance at relational operators too; a known result skips the
        // built-in comparisons.
        this.myCalcMerge.evaluateMerge(this, previousToken, operatorToken,
            nextToken, calcResult);
      }
      if (calcResult.known) {
        known = true;
      } else {
        calcResult.known = true;

        // The six comparisons use the sign of MyUtil.compare on the token objects; 2 < 3 compares
        // negative and yields true.
        Object object1 = previousToken.getObject();
        Object object2 = nextToken.getObject();
        if (operatorStr.equals("<")) {
          calcResult.resultIsBoolean = true;
          calcResult.newBoolean =
              MyUtil.compare(object1, object2) < 0 ? true
                  : false;
        } else if (operatorStr.equals(">")) {
          calcResult.resultIsBoolean = true;
          calcResult.newBoolean =
              MyUtil.compare(object1, object2) > 0 ? true
                  : false;
        } else if (operatorStr.equals("<=")) {
          calcResult.resultIsBoolean = true;
          calcResult.newBoolean =
              MyUtil.compare(object1, object2) <= 0 ? true
                  : false;
        } else if (operatorStr.equals(">=")) {
          calcResult.resultIsBoolean = true;
          calcResult.newBoolean =
              MyUtil.compare(object1, object2) >= 0 ? true
                  : false;
        } else if (operatorStr.equals("=")) {
          calcResult.resultIsBoolean = true;
          calcResult.newBoolean =
              MyUtil.compare(object1, object2) == 0 ? true : false;
        } else if (operatorStr.equals("<>")) {
          calcResult.resultIsBoolean = true;
          calcResult.newBoolean =
              MyUtil.compare(object1, object2) != 0 ? true : false;
        }

        else {
          calcResult.known = false;
        }

        known = calcResult.known;
      }


      if (calcResult.known) {
        // remove the elements, and modify the positions
        this.tokens.removeElementAt(pos + 2);
        this.tokens.removeElementAt(pos + 1);

        // replace the command with the result
        MyCalcToken calcToken = new MyCalcToken();
        // The new token carries only a boolean result.
        if (calcResult.resultIsBoolean) {
          if (calcResult.newBooleanIsNull) {
            calcToken.setBoolean(null);
          } else {
            calcToken.setBoolean(new Boolean(calcResult.newBoolean));
          }
        }

        this.tokens.setElementAt(calcToken, pos);
        return 1;

      }

    }
    // Reaching here means nothing was merged; calculate ends its current pass on 0.
    return 0;
  }


  /**
   * Scans left from fromPos for the nearest operator token, brackets included. resultPos is set
   * only when one is found, which calculate detects with isNull.
   */
  public MyCalcToken getPreviousOperatorToken(int fromPos, MyCalcParam resultPos) {
    MyCalcToken previousOperatorToken = null;
    for (int i = fromPos - 1; i >= 0; i--) {
      MyCalcToken token = getToken(i);
      if (token.isOperator()) {
        previousOperatorToken = token;
        resultPos.setInt(i);
        break;
      }
    }
    return previousOperatorToken;
  }

  /**
   * Mirror of the leftward search, scanning right to the end of the list.
   */
  public MyCalcToken getNextOperatorToken(int fromPos, MyCalcParam resultPos) {
    MyCalcToken nextOperatorToken = null;
    for (int i = fromPos + 1; i < this.tokens.size(); i++) {
      MyCalcToken token = getToken(i);
      if (token.isOperator()) {
        nextOperatorToken = token;
        resultPos.setInt(i);
        break;
      }
    }
    return nextOperatorToken;
  }

  /**
   * Nearest value token to the left; resultPos gives the start position passed to mergeTokens.
   */
  public MyCalcToken getPreviousValueToken(int fromPos, MyCalcParam resultPos) {
    MyCalcToken previousValueToken = null;
    for (int i = fromPos - 1; i >= 0; i--) {
      MyCalcToken token = getToken(i);
      if (token.isValue()) {
        previousValueToken = token;
        resultPos.setInt(i);
        break;
      }
    }
    return previousValueToken;
  }

  /**
   * Nearest value token to the right; resultPos stays unset when none exists.
   */
  public MyCalcToken getNextValueToken(int fromPos, MyCalcParam resultPos) {
    MyCalcToken nextValueToken = null;
    for (int i = fromPos + 1; i < this.tokens.size(); i++) {
      MyCalcToken token = getToken(i);
      if (token.isValue()) {
        nextValueToken = token;
        resultPos.setInt(i);
        break;
      }
    }
    return nextValueToken;
  }



  /**
   * Returns null for positions outside the list, so callers can probe pos - 1 or openBracketPos -
   * 1 without bounds checks.
   */
  public MyCalcToken getToken(int pos) {
    return (pos >= 0 && pos < this.tokens.size()) ? (MyCalcToken) this.tokens
        .elementAt(pos) : null;
  }


  public void addToken(MyCalcToken token) {
    this.tokens.addElement(token);
  }

  public void addNumberToken(Number number) {
    MyCalcToken token = new MyCalcToken();
    token.setNumber(number);
    addToken(token);
  }

  public void addStringToken(String str) {
    MyCalcToken token = new MyCalcToken();
    token.setString(str);
    addToken(token);
  }

  public void addBooleanToken(Boolean value) {
    MyCalcToken token = new MyCalcToken();
    token.setBoolean(value);
    addToken(token);
  }

  public void addOperatorToken(String operator) {
    MyCalcToken token = new MyCalcToken();
    token.setOperator(operator);
    addToken(token);
  }

  public void addCommaToken(String comma) {
    MyCalcToken token = new MyCalcToken();
    token.setComma(comma);
    addToken(token);
  }

  public void addFunctionToken(String function) {
    MyCalcToken token = new MyCalcToken();
    token.setFunction(function);
    addToken(token);
  }

  public void addHtmlFunctionToken(String html) {
    MyCalcToken token = new MyCalcToken();
    token.setHtmlFunction(html);
    addToken(token);
  }

  /**
   * Maps a data store value to a token by its Java type: Boolean, Number, java.sql.Date or
   * Timestamp. null becomes a string token holding null, and any other object becomes its toString
   * text.
   */
  public void addObjectToken(Object obj) {
    MyCalcToken token = new MyCalcToken();
    if (obj instanceof Boolean) {
      token.setBoolean((Boolean) obj);
    } else if (obj instanceof Number) {
      token.setNumber((Number) obj);
    } else if (obj instanceof Date) {
      token.setDate((Date) obj);
    } else if (obj instanceof Timestamp) {
      token.setTimestamp((Timestamp) obj);
    } else if (obj == null) {
      token.setString(null);
    } else {
      token.setString(obj.toString());
    }
    addToken(token);
  }

  /**
   * Casts to int and compares back: 3.0 is whole and 3.5 is not. 3e10 is not whole here because
   * the cast saturates at Integer.MAX_VALUE, and NaN casts to 0 and fails too, so both stay
   * Double.
   */
  public static boolean isIntegerDouble(double dbl) {
    int i = (int) dbl;
    return (dbl == i);
  }

  /**
   * True before any expression is set and after an empty one, since setExpression clears the list
   * before scanning.
   */
  public boolean isEmpty() {
    return (this.tokens.size() == 0);
  }

}

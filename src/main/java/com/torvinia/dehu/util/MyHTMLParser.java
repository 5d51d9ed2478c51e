/*
 * Splits an HTML or XML string into a flat list of text and tag elements (MyHtmlElement) in elemV,
 * using a per-character state machine in parse. The public flags must be set before parse, because
 * they decide entity decoding, CDATA handling, skipped attributes and the optional fixElement
 * pass. At its end parse calls initStack, which resets the cursor that next, hasNext and
 * getNextStackElem share through stackIndex, stackV and lastElem. next walks elemV in order and
 * keeps a stack of open tags. The static helpers decode entities, search an element list, rebuild
 * a string from elements and flatten XML into a map.
 */
package com.torvinia.dehu.util;

public class MyHTMLParser {

	/**
	 * When true, parse prints every character and the buffer contents of each state through
	 * MyUtil.println.
	 */
	public boolean isDebug = false;
	/**
	 * When true, the raw characters of each tag, starting at its '<', are collected and stored as
	 * tagText, which getHtml and buildString emit for non-text elements.
	 */
	public boolean isHandleTagText = true;
	// ezeket az attribútumokat kihagyjuk
	public String[] exceptAttributeArray = new String[0];

	/**
	 * Read only in fixElement, where it strips '/' from the tagText of br and hr tags flagged as
	 * end tags.
	 */
	public boolean isConvertXMLToHtml = false;
	/**
	 * Enables entity decoding in text outside tags; entities inside tags are never seen by that
	 * step.
	 */
	public boolean isDecodeHtml = true;
	/**
	 * Enables getHtmlDecodedStr on every attribute value that is kept.
	 */
	public boolean isDecodeHtmlAttribute = false;
	/**
	 * When true, a CDATA section becomes a text element named "cdata"; when false, it becomes a
	 * tag element whose tagText holds the raw section.
	 */
	public boolean isCDATAToText = true;

	/**
	 * When true, the pass after tokenizing runs fixElement on every element instead of only
	 * lowercasing tag names.
	 */
	public boolean isFixElement = false;
	// <p></p>, vagy <h1></h1> start vagy end utáni szóköz kezelése
	private boolean isStartingSpaceEnabled = false;

	/**
	 * Each character is routed to exactly one state branch, and the isHandled flag stops later
	 * branches from taking the same character. Text goes into tempSb until a '<' flushes it as a
	 * text element.
	 */
	public void parse(String inputStr) {
		// A new list is made on every call, so a list returned earlier is not changed by a later
		// parse.
		elemV = new MyVector();
		if (inputStr == null)
			inputStr = "";
		try {
			StringBuilder tempSb = new StringBuilder();
			StringBuilder tempTagTextSb = new StringBuilder();

			MyHtmlElement elem = null;
			MyHtmlElementAttribute elementAttribute = null;

			// isTag covers the whole span from '<' to '>'. Inside it, at most one of the name,
			// comment, attribute-name, attribute-equal and attribute-value flags is set. When none
			// is set, the general in-tag branch decides what comes next.
			boolean isTag = false;
			boolean isTagName = false;
			boolean isTagAttrName = false;
			boolean isTagAttrEqual = false;
			boolean isTagAttrValue = false;
			boolean isTagComment = false;

			int xlength = inputStr.length();
			for (int curPos = 0; curPos < xlength; curPos++) {
				char ch, next1Ch, next2Ch;
				ch = inputStr.charAt(curPos);
				// Past the end of the input the lookahead characters default to a space, so the
				// tests for '-', '>' and '!' need no bounds checks.
				next1Ch = ' ';
				if (curPos + 1 < xlength)
					next1Ch = inputStr.charAt(curPos + 1);
				next2Ch = ' ';
				if (curPos + 2 < xlength)
					next2Ch = inputStr.charAt(curPos + 2);
				boolean isHandled = false;

				if (isDebug) {
					MyUtil.println("ch:" + ch);
				}
				if (!isHandled && isTag) {
					if (isHandleTagText)
						tempTagTextSb.append(ch);
					if (!isHandled && isTagName) {
						if (isDebug)
							MyUtil.println("isTagName1   tempSb:" + tempSb);

						// Whitespace ends the tag name. For "<a href=x>" the name "a" is stored
						// here, and the general in-tag branch then starts the attribute.
						if (ch == ' ' || ch == '\n') {
							elem.tagName = tempSb.toString();
							tempSb.setLength(0);
							isTagName = false;
						} else {
							// A '/' before any name character, as in "</p>", marks a closing tag.
							if (ch == '/' && tempSb.length() == 0) {
								elem.isStartTag = false;
								elem.isEndTag = true;
							} else if (ch == '/' && tempSb.length() != 0) {
								elem.isEndTag = true;
								elem.tagName = tempSb.toString();
								tempSb.setLength(0);
								isTagName = false;
							} else if (ch == '>') {
								elem.tagName = tempSb.toString();
								tempSb.setLength(0);
								isTagName = false;
								isTag = false;

								if (isHandleTagText) {
									elem.tagText = tempTagTextSb.toString();
									tempTagTextSb.setLength(0);
								}

								elemV.add(elem);
							} else {
								tempSb.append(ch);
							}

						}
						isHandled = true;

						if (isDebug)
							MyUtil.println("isTagName2   tempSb:" + tempSb);
					}
					if (!isHandled && isTagComment) {
						if (isDebug)
							MyUtil.println("isTagComment1   tempSb:" + tempSb);

						// On "-->" the position moves two places, and the loop increment then
						// steps past the final '>'.
						if (ch == '-' && next1Ch == '-' && next2Ch == '>') {
							isTagComment = false;
							isTag = false;
							curPos++;
							curPos++;
						}

						isHandled = true;

						if (isDebug)
							MyUtil.println("isTagComment2   tempSb:" + tempSb);
					}
					if (!isHandled && isTagAttrName) {
						if (isDebug)
							MyUtil.println("isTagAttrName1   tempSb:" + tempSb);

						// Whitespace or '/' ends the name without a value yet; the equal-sign
						// state then waits for '=' or for the start of another attribute.
						if (ch == ' ' || ch == '\n' || ch == '/') {
							isTagAttrName = false;
							isTagAttrEqual = true;
							elementAttribute.attrName = tempSb.toString();
							tempSb.setLength(0);
						} else {
							// '>' right after a name ends a valueless attribute such as "<input
							// disabled>"; its attrValue stays as the constructor left it.
							if (ch == '>') {
								isTagAttrName = false;

								elementAttribute.attrName = tempSb.toString();
								tempSb.setLength(0);
								// Names listed in exceptAttributeArray are dropped from the
								// element, but the element itself is still added.
								if (!MyUtil.arrayContains(exceptAttributeArray, elementAttribute.attrName)) {
									if (isDecodeHtmlAttribute) {
										elementAttribute.attrValue = getHtmlDecodedStr(elementAttribute.attrValue);
									}
									elem.elementAttributeV.add(elementAttribute);
								}

								isTag = false;

								if (isHandleTagText) {
									elem.tagText = tempTagTextSb.toString();
									tempTagTextSb.setLength(0);
								}

								elemV.add(elem);
							} else if (ch == '=') {
								elementAttribute.attrName = tempSb.toString();
								tempSb.setLength(0);

								isTagAttrName = false;
								isTagAttrEqual = false;
								isTagAttrValue = true;
							} else {
								tempSb.append(ch);
							}
						}
						isHandled = true;

						if (isDebug)
							MyUtil.println("isTagAttrName2   tempSb:" + tempSb);
					}
					if (!isHandled && isTagAttrEqual) {
						if (isDebug)
							MyUtil.println("isTagAttrEqual1   tempSb:" + tempSb);

						// Every path that finishes an attribute runs the same check against
						// exceptAttributeArray and the same optional decoding before adding it to
						// the element.
						if (ch == '>') {
							tempSb.setLength(0);
							isTagAttrEqual = false;

							if (!MyUtil.arrayContains(exceptAttributeArray, elementAttribute.attrName)) {
								if (isDecodeHtmlAttribute) {
									elementAttribute.attrValue = getHtmlDecodedStr(elementAttribute.attrValue);
								}
								elem.elementAttributeV.add(elementAttribute);
							}

							isTag = false;

							if (isHandleTagText) {
								elem.tagText = tempTagTextSb.toString();
								tempTagTextSb.setLength(0);
							}

							elemV.add(elem);
						} else {
							if (ch == '=') {
								tempSb.setLength(0);

								isTagAttrEqual = false;
								isTagAttrValue = true;
							} else if (ch != ' ' && ch != '\n') {
								tempSb.setLength(0);

								isTagAttrEqual = false;

								if (!MyUtil.arrayContains(exceptAttributeArray, elementAttribute.attrName)) {
									if (isDecodeHtmlAttribute) {
										elementAttribute.attrValue = getHtmlDecodedStr(elementAttribute.attrValue);
									}
									elem.elementAttributeV.add(elementAttribute);
								}

								elementAttribute = new MyHtmlElementAttribute();
								isTagAttrName = true;
								tempSb.append(ch);
							}// if ch

						}
						isHandled = true;

						if (isDebug)
							MyUtil.println("isTagAttrEqual2   tempSb:" + tempSb);
					}
					if (!isHandled && isTagAttrValue) {
						if (isDebug)
							MyUtil.println("isTagAttrValue1   tempSb:" + tempSb);

						// The first buffered character decides whether the value is quoted. Quoted
						// values keep spaces and '>' until the matching quote, and a quote of the
						// other kind is kept as part of the value.
						if (MyUtil.left(tempSb, 1).equals("\"") || MyUtil.left(tempSb, 1).equals("'")) {
							if (ch == '"' && MyUtil.left(tempSb, 1).equals("\"")) {
								tempSb.append(ch);
								isTagAttrValue = false;

								elementAttribute.attrValue = tempSb.toString();
								// Both quotes were buffered, so the substring removes one from
								// each end: the buffered text "x y" wrapped in double quotes
								// becomes x y.
								elementAttribute.attrValue = elementAttribute.attrValue.substring(1,
										elementAttribute.attrValue.length() - 1);
								tempSb.setLength(0);

								if (!MyUtil.arrayContains(exceptAttributeArray, elementAttribute.attrName)) {
									if (isDecodeHtmlAttribute) {
										elementAttribute.attrValue = getHtmlDecodedStr(elementAttribute.attrValue);
									}
									elem.elementAttributeV.add(elementAttribute);
								}
							} else if (ch == '\'' && MyUtil.left(tempSb, 1).equals("'")) {
								tempSb.append(ch);
								isTagAttrValue = false;

								elementAttribute.attrValue = tempSb.toString();
								elementAttribute.attrValue = elementAttribute.attrValue.substring(1,
										elementAttribute.attrValue.length() - 1);
								tempSb.setLength(0);

								if (!MyUtil.arrayContains(exceptAttributeArray, elementAttribute.attrName)) {
									if (isDecodeHtmlAttribute) {
										elementAttribute.attrValue = getHtmlDecodedStr(elementAttribute.attrValue);
									}
									elem.elementAttributeV.add(elementAttribute);
								}

							} else {
								tempSb.append(ch);
							}
						} else {
							if (ch == ' ' || ch == '\n') {
								// Whitespace before any value character is skipped, so "a= 1"
								// still gives the value "1". After the value ends, no flag is set
								// and the general in-tag branch takes over.
								if (tempSb.length() != 0) {
									isTagAttrValue = false;

									elementAttribute.attrValue = tempSb.toString();
									tempSb.setLength(0);

									if (!MyUtil.arrayContains(exceptAttributeArray, elementAttribute.attrName)) {
										if (isDecodeHtmlAttribute) {
											elementAttribute.attrValue = getHtmlDecodedStr(elementAttribute.attrValue);
										}
										elem.elementAttributeV.add(elementAttribute);
									}
								}
							} else if (ch == '>' || (ch == '/' && next1Ch == '>')) {
								isTagAttrValue = false;

								elementAttribute.attrValue = tempSb.toString();
								tempSb.setLength(0);

								if (!MyUtil.arrayContains(exceptAttributeArray, elementAttribute.attrName)) {
									if (isDecodeHtmlAttribute) {
										elementAttribute.attrValue = getHtmlDecodedStr(elementAttribute.attrValue);
									}
									elem.elementAttributeV.add(elementAttribute);
								}

								// For "/>" only the end flag is set here; the following '>'
								// reaches the general in-tag branch, which closes and adds the
								// element.
								if (ch == '/') {
									elem.isEndTag = true;
								} else {
									isTag = false;

									if (isHandleTagText) {
										elem.tagText = tempTagTextSb.toString();
										tempTagTextSb.setLength(0);
									}

									elemV.add(elem);
								}
							} else {
								tempSb.append(ch);
							}
						}
						isHandled = true;

						if (isDebug)
							MyUtil.println("isTagAttrValue2   tempSb:" + tempSb);
					}
					if (!isHandled) {
						if (isDebug)
							MyUtil.println("isTag1   tempSb:" + tempSb);

						// Outside names and values, whitespace is ignored, '/' marks an end tag,
						// '>' closes the tag, and any other character begins a new attribute name.
						if (ch == ' ' || ch == '\n') {
						} else {
							if (ch == '/') {
								elem.isEndTag = true;
							} else if (ch == '>') {
								isTag = false;

								if (isHandleTagText) {
									elem.tagText = tempTagTextSb.toString();
									tempTagTextSb.setLength(0);
								}

								elemV.add(elem);
							} else {
								tempSb.setLength(0);
								tempSb.append(ch);

								elementAttribute = new MyHtmlElementAttribute();
								isTagAttrName = true;
							}
						}
						isHandled = true;

						if (isDebug)
							MyUtil.println("isTag2   tempSb:" + tempSb);
					}
				}
				// A '<' followed by another '<' does not open a tag and falls through to text.
				// Text buffered so far is flushed first, so "a<b>" yields a text element "a" and
				// then the tag b.
				if (!isHandled && ch == '<' && next1Ch != '<') {
					if (tempSb.length() != 0) {
						MyHtmlElement elem1 = new MyHtmlElement(tempSb.toString());
						tempSb.setLength(0);
						elemV.add(elem1);
					}
					elem = new MyHtmlElement();
					isTag = true;
					isTagName = true;
					isTagAttrName = false;
					isTagAttrEqual = false;
					isTagAttrValue = false;
					isTagComment = false;
					// For "<!--" the "!--" is skipped here. The comment branch later closes
					// on "-->" but never adds elem, so comments do not appear in elemV.
					if (inputStr.startsWith("!--", curPos + 1)) {
						isTagComment = true;
						isTagName = false;
						curPos++;
						curPos++;
						curPos++;
					}
					tempSb.setLength(0);

					if (isHandleTagText) {
						tempTagTextSb.setLength(0);
						tempTagTextSb.append(ch);
					}

					isHandled = true;

					// At least eight characters must follow the '<' for the "![CDATA[" test. If no
					// "]]>" follows, the section is parsed as an ordinary tag whose name begins
					// with "![CDATA[".
					if (next1Ch == '!' && curPos + 8 < xlength) {
						String nextStr = inputStr.substring(curPos + 1, curPos + 9);
						if ("![CDATA[".equals(nextStr)) {
							int pos = inputStr.indexOf("]]>", curPos + 8);
							if (pos != -1) {
								// The content starts after the nine characters "<![CDATA[", so
								// "<![CDATA[x]]>" yields x.
								tempSb.append(inputStr.substring(curPos + 9, pos));
								isTag = false;
								isTagName = false;

								if (isCDATAToText) {
									elem.isStartTag = false;
									elem.isEndTag = false;
									elem.tagName = "cdata";
									elem.isText = true;
									elem.text = tempSb.toString();
								} else {
									elem.isEndTag = true;
									elem.tagName = "cdata";
									if (isHandleTagText) {
										tempTagTextSb.setLength(0);
										tempTagTextSb.append(inputStr.substring(curPos, pos + 3));
										elem.tagText = tempTagTextSb.toString();
									}
								}
								elemV.add(elem);
								tempSb.setLength(0);
								tempTagTextSb.setLength(0);
								// Setting the position to the second ']' of "]]>" lets the loop
								// increment step past the closing '>'.
								curPos = pos + 2;
							}
						}
					}
				}
				// An entity in text is decoded only if ';' follows within 9 name characters, as in
				// "&amp;" or "&#8364;". An unknown name, or no ';' in range, keeps the '&' as a
				// literal character.
				if (!isHandled && isDecodeHtml && ch == '&') {
					StringBuilder sb2 = new StringBuilder(6);
					int maxCount = 9;
					for (int i = curPos + 1; i < xlength; i++) {
						char ch2 = inputStr.charAt(i);
						if (ch2 == ';') {
							if (sb2.length() != 0) {
								String str = getHtmlDecodedCode(sb2.toString());
								if (str != null) {
									tempSb.append(str);
									// This sets curPos to the ';' itself, and the loop increment
									// then moves past it. The decoded character joins the text
									// buffer like any other.
									curPos += i - curPos;
									isHandled = true;
								}
							}
							break;
						}
						sb2.append(ch2);
						if (i > curPos + maxCount)
							break;
					}
				}
				// Any character no branch consumed is plain text.
				if (!isHandled)
					tempSb.append(ch);
			}
			MyHtmlElement elem1;
			// Text left at the end is flushed. If input ends inside an unfinished tag with a
			// non-empty buffer, the raw tag text from '<' is kept as a text element. An unfinished
			// tag whose buffer is empty, as in "<a ", produces no element.
			if (tempSb.length() > 0) {
				if (isTag)
					elem1 = new MyHtmlElement(tempTagTextSb.toString());
				else
					elem1 = new MyHtmlElement(tempSb.toString());
				tempSb.setLength(0);
				elemV.add(elem1);
			}

			int xsize = elemV.size();
			// Elements are fixed in list order, because fixElement carries isStartingSpaceEnabled
			// from one element to the next.
			for (int i = 0; i < xsize; i++) {
				elem1 = (MyHtmlElement) elemV.get(i);

				if (isFixElement) {
					fixElement(elem1);
				} else {
					if (elem1.tagName != null)
						elem1.tagName = elem1.tagName.toLowerCase();
				}
			} // for

			initStack();
		} catch (Throwable th) {
			MyUtil.msgError(th);
		}
	}

	/**
	 * Unlike the text decoding in parse, the ';' may be any distance away. An unknown entity keeps
	 * its '&' and the scan goes on, so "a&foo;b" is returned unchanged and "a&amp;b" becomes a&b.
	 */
	public static String getHtmlDecodedStr(String str) {
		if (!MyUtil.isEmpty(str)) {
			int xcount = str.length();
			StringBuilder sb = new StringBuilder(xcount);
			for (int i = 0; i < xcount; i++) {
				char ch = str.charAt(i);
				boolean isHandled = false;
				if (ch == '&') {
					int pos = str.indexOf(';', i + 1);
					if (pos != -1) {
						String decodedStr2 = str.substring(i + 1, pos);
						decodedStr2 = getHtmlDecodedCode(decodedStr2);
						if (decodedStr2 != null) {
							sb.append(decodedStr2);
							i = pos;
							isHandled = true;
						}
					}
				}
				if (!isHandled)
					sb.append(ch);
			}
			str = sb.toString();
		}
		return str;
	}

	/**
	 * Accepts a code with or without the surrounding '&' and ';'. Returns null for an empty code,
	 * an unknown name, or a numeric code whose parsed value is 0. Names are case-sensitive, so
	 * "Aacute" and "aacute" give different characters.
	 */
	public static String getHtmlDecodedCode(String str) {
		// remove leading & and trailing ;
		if (str.startsWith("&")) {
			str = str.substring(1);
		}
		if (str.endsWith(";")) {
			str = str.substring(0, str.length() - 1);
		}
		if (str.length() == 0)
			return null;
		// remove first #
		if (str.charAt(0) == '#') {
			// Numeric codes go through MyUtil.stringToInt, and the int is cast to a single char;
			// "&#8364;" yields the character with code 8364.
			int num = MyUtil.stringToInt(str.substring(1));
			if (num != 0) {
				char ch = (char) num;
				return "" + ch;
			}
		} else {
			String toStr = null;
			if (str.equals("quot")) {
				toStr = "\"";
			} else if (str.equals("amp")) {
				toStr = "&";
			} else if (str.equals("lt")) {
				toStr = "<";
			} else if (str.equals("gt")) {
				toStr = ">";
			} else if (str.equals("nbsp")) {
				// nem space hanem nemtörhető space
				int num = 160;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("tilde")) {
				int num = 732;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("ndash")) {
				int num = 8211;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("mdash")) {
				int num = 8212;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("lsquo")) {
				int num = 8216;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("rsquo")) {
				int num = 8217;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("sbquo")) {
				int num = 8218;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("ldquo")) {
				int num = 8220;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("rdquo")) {
				int num = 8221;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("bdquo")) {
				int num = 8222;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("euro")) {
				int num = 8364;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("rsquo")) {
				int num = 8217;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("cent")) {
				int num = 162;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("pound")) {
				int num = 163;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("sect")) {
				int num = 167;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("uml")) {
				int num = 168;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("copy")) {
				int num = 169;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("reg")) {
				int num = 174;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("raquo")) {
				int num = 187;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Aacute")) {
				int num = 193;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("aacute")) {
				int num = 225;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Eacute")) {
				int num = 201;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("eacute")) {
				int num = 233;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Iacute")) {
				int num = 205;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("iacute")) {
				int num = 237;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Oacute")) {
				int num = 211;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("oacute")) {
				int num = 243;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Odblac")) {
				int num = 336;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("odblac")) {
				int num = 337;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Otilde")) {
				int num = 213;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("otilde")) {
				int num = 245;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Ouml")) {
				int num = 214;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("ouml")) {
				int num = 246;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Uacute")) {
				int num = 218;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("uacute")) {
				int num = 250;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Udblac")) {
				int num = 368;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("udblac")) {
				int num = 369;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("Uuml")) {
				int num = 220;
				char ch = (char) num;
				toStr = "" + ch;
			} else if (str.equals("uuml")) {
				int num = 252;
				char ch = (char) num;
				toStr = "" + ch;
			} // if sstr
			if (toStr != null)
				return toStr;
		}
		return null;
	}

	/**
	 * Lowercases the name and calls parseFillTextHtml with the current spacing flag. br, p, hr,
	 * td, h1 to h6 and li clear the flag. For text, a leading space is dropped unless the previous
	 * text ended in a non-space, so "a " followed by " b" gives "b" for the second element.
	 */
	private void fixElement(MyHtmlElement elem) {
		if (elem.tagName != null)
			elem.tagName = elem.tagName.toLowerCase();
		elem.parseFillTextHtml(isStartingSpaceEnabled);
		if (elem.isStartTag || elem.isEndTag) {
			// A br is forced to count as both start and end, so next never pushes it onto the
			// stack.
			if (elem.tagName.equals("br")) {
				if (elem.isEndTag && isConvertXMLToHtml) {
					// Removing " /" before "/" turns "<br />" into "<br>", without leaving a space
					// before '>'.
					elem.tagText = MyUtil.replaceAll(elem.tagText, " /", "");
					elem.tagText = MyUtil.replaceAll(elem.tagText, "/", "");
				}

				isStartingSpaceEnabled = false;
				elem.isStartTag = true;
				elem.isEndTag = true;
			} else if (elem.tagName.equals("p")) {
				// új bekezdés kezdődik
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("hr")) {
				if (elem.isEndTag && isConvertXMLToHtml) {
					elem.tagText = MyUtil.replaceAll(elem.tagText, " /", "");
					elem.tagText = MyUtil.replaceAll(elem.tagText, "/", "");
				}
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("td")) {
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("h1")) {
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("h2")) {
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("h3")) {
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("h4")) {
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("h5")) {
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("h6")) {
				isStartingSpaceEnabled = false;
			} else if (elem.tagName.equals("li")) {
				isStartingSpaceEnabled = false;
			}
		} else {
			if (elem.textNonHtml.length() != 0) {
				if (elem.textNonHtml.charAt(0) == ' ' && !isStartingSpaceEnabled) {
					elem.textNonHtml = elem.textNonHtml.substring(1);
				}
			}

			// végszóköz ellenőrzése a következő szöveghez
			if (elem.textNonHtml.length() != 0) {
				// Text ending in a space clears the flag, so the next text loses its leading
				// space; any other last character allows it.
				if (elem.textNonHtml.charAt(elem.textNonHtml.length() - 1) == ' ') {
					isStartingSpaceEnabled = false;
				} else {
					isStartingSpaceEnabled = true;
				}
			}

		}
	}

	public MyHtmlElement getElem(int index) {
		return (MyHtmlElement) elemV.get(index);
	}

	public int size() {
		return elemV.size();
	}

	/**
	 * Both bounds are inclusive. Text elements contribute text and tags contribute tagText, so
	 * getHtml(0, 2) joins three elements.
	 */
	public String getHtml(int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int j = start; j <= end; j++) {
			MyHtmlElement elem2 = getElem(j);
			if (elem2.isText)
				sb.append(elem2.text);
			else
				sb.append(elem2.tagText);
		}
		return sb.toString();
	}

	/**
	 * stackIndex is the index of the element next last returned, -1 before the first call; stackV
	 * holds the start tags still open before lastElem.
	 */
	public MyVector elemV;
	public MyVector stackV;
	public int stackIndex;
	public MyHtmlElement lastElem;

	public void initStack() {
		stackV = new MyVector();
		stackIndex = -1;
		lastElem = null;

		// The void-tag list is cleared here, so setStartEndTagArray or setHTMLStartEndTagArray
		// must be called after parse to take effect.
		startEndTagArray = null;
	}

	private String[] startEndTagArray;

	public String[] getStartEndTagArray() {
		return startEndTagArray;
	}

	/**
	 * The given array is stored rather than copied, and its entries are lowercased in place, so
	 * the caller's array changes too.
	 */
	public void setStartEndTagArray(String[] array) {
		startEndTagArray = array;
		if (startEndTagArray != null) {
			for (int i = 0; i < startEndTagArray.length; i++) {
				startEndTagArray[i] = startEndTagArray[i].toLowerCase();
			}
		}
	}

	public void setHTMLStartEndTagArray() {
		String[] array = { "br", "meta", "link", "img" };
		startEndTagArray = array;
	}

	/**
	 * Matching ignores case; a null list matches nothing.
	 */
	private boolean isStartEndTag(String elemName) {
		if (startEndTagArray != null) {
			for (int i = 0; i < startEndTagArray.length; i++) {
				if (startEndTagArray[i].equalsIgnoreCase(elemName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Stack updates are applied one call late, so while an element is being handled, stackV still
	 * holds its enclosing tags. For "<p>a</p>" the calls return p, "a" (after p is pushed), the
	 * closing p, then null after p is popped.
	 */
	public MyHtmlElement next() {
		// stackbe pushol az elöző elem
		// ugye elöször az lastElem null és igy tovább
		if (lastElem != null && !lastElem.isText) {
			if (lastElem.isStartTag && !lastElem.isEndTag) {
				stackV.push(lastElem);
			} else if (lastElem.isStartTag && lastElem.isEndTag) {

			} else if (!lastElem.isStartTag && lastElem.isEndTag) {
				// ha a stack tetején ugyanaz a tag van, levesszük
				if (!stackV.empty()) {
					MyHtmlElement peekElem = (MyHtmlElement) stackV.peek();
					// A closing tag that does not match the top of the stack leaves the stack
					// unchanged.
					if (lastElem.tagName.equals(peekElem.tagName)) {
						stackV.pop();
					}
				}
			}
		}
		// következö tag meghatározása
		if (!hasNext()) {
			lastElem = null;
		} else {
			stackIndex++;
			lastElem = (MyHtmlElement) elemV.get(stackIndex);
			if (lastElem != null && !lastElem.isText) {
				// Tags in the void list are flagged as ending in place; any other start tag may be
				// flagged by correctStartEnd.
				if (isStartEndTag(lastElem.tagName)) {
					lastElem.isEndTag = true;
				} else if (needCorrectStartEnd) {
					correctStartEnd(lastElem);
				}
			}
		}

		return lastElem;

	}

	public MyHtmlElement getNextStackElem() {
		return getNextStackElem(1);
	}

	/**
	 * Looks ahead relative to the last returned element without moving the cursor; plus 1 is the
	 * element the next call to next will return, and null is returned past the end.
	 */
	public MyHtmlElement getNextStackElem(int plus) {
		if (stackIndex + plus > elemV.size() - 1)
			return null;
		return (MyHtmlElement) elemV.get(stackIndex + plus);
	}

	public boolean needCorrectStartEnd = true;

	/**
	 * An open start tag with no later element of the same name, searched from the next index on
	 * and ignoring case, is marked as also ending. Any later element with that name counts,
	 * whether it opens or closes.
	 */
	public void correctStartEnd(MyHtmlElement lastElem) {
		if (lastElem.isStartTag && !lastElem.isEndTag) {
			MyHtmlElement tempElem = getNextElement(lastElem.tagName, stackIndex + 1);
			if (tempElem == null)
				lastElem.isEndTag = true;
		}
	}

	// van-e még feldolgozatlan elem
	public boolean hasNext() {
		return stackIndex + 1 <= elemV.size() - 1;
	}

	// a nyitott, még le nem zárt tag-eket tartja számon
	public MyVector pushPopV;

	/**
	 * Kept apart from stackV and filled only by the caller. Elements that both start and end are
	 * ignored. A closing tag removes the earliest open element of its name, so with two open div
	 * tags "</div>" removes the first one.
	 */
	public void pushPop(MyHtmlElement elem) {
		if (pushPopV == null)
			pushPopV = new MyVector();
		if (!elem.isStartTag || !elem.isEndTag) {
			if (elem.isStartTag) {
				pushPopV.add(elem);
			} else if (elem.isEndTag) {
				for (int i = 0; i < pushPopV.size(); i++) {
					MyHtmlElement elem2 = (MyHtmlElement) pushPopV.get(i);
					if (elem.tagName.equals(elem2.tagName)) {
						pushPopV.removeAt(i);
						break;
					}
				}
			}
		}
	}

	// getPrevElement
	public MyHtmlElement getPrevElement(String tagName, int lastIndex) {
		return getPrevElement(elemV, tagName, lastIndex);
	}

	public static MyHtmlElement getPrevElement(MyVector elemV, String tagName, int lastIndex) {
		return getPrevElement(elemV, tagName, null, null, lastIndex);
	}

	/**
	 * Scans backward from lastIndex inclusive to 0 and returns the nearest element whose name
	 * matches ignoring case. A null attrName skips the containsAttribute test; null is returned
	 * when nothing matches.
	 */
	public static MyHtmlElement getPrevElement(MyVector elemV, String tagName, String attrName, String attrValue,
			int lastIndex) {
		MyHtmlElement elem;
		for (int i = lastIndex; i >= 0; i--) {
			elem = (MyHtmlElement) elemV.get(i);
			if (elem.tagName.equalsIgnoreCase(tagName)) {
				if (attrName == null || elem.containsAttribute(attrName, attrValue))
					return elem;
			}
		} // for
		return null;

	}

	// a következő adott nevű elem keresése startIndex-től
	public MyHtmlElement getNextElement(String tagName, int startIndex) {
		return getNextElement(elemV, tagName, startIndex);
	}

	public static MyHtmlElement getNextElement(MyVector elemV, String tagName, int startIndex) {
		return getNextElement(elemV, tagName, null, null, startIndex);
	}

	/**
	 * Same test as getPrevElement, but scanning forward from startIndex inclusive to the end.
	 */
	public static MyHtmlElement getNextElement(MyVector elemV, String tagName, String attrName, String attrValue,
			int startIndex) {
		int xsize = elemV.size();
		MyHtmlElement elem;
		for (int i = startIndex; i < xsize; i++) {
			elem = (MyHtmlElement) elemV.get(i);
			if (elem.tagName.equalsIgnoreCase(tagName)) {
				if (attrName == null || elem.containsAttribute(attrName, attrValue))
					return elem;
			}
		} // for
		return null;
	}

	/**
	 * Non-breaking spaces are first turned into plain spaces. A leading space then becomes
	 * "&nbsp;". In each run, all but the last space become "&nbsp;", so three spaces become
	 * "&nbsp;&nbsp; ". Longer runs are replaced first.
	 */
	public static String correctWhiteSpaces(String text) {
		if (text.indexOf("\u00A0") != -1) {
			text = MyUtil.replaceAll(text, "\u00A0", " ");
		}
		if (text.startsWith(" ")) {
			text = "&nbsp;" + text.substring(1);
		}
		// Single spaces between words are left alone; only runs of two or more are rewritten.
		if (text.indexOf("  ") != -1) {
			// has more spaces
			text = MyUtil.replaceAll(text, "     ", "&nbsp;&nbsp;&nbsp;&nbsp; ");
			text = MyUtil.replaceAll(text, "    ", "&nbsp;&nbsp;&nbsp; ");
			text = MyUtil.replaceAll(text, "   ", "&nbsp;&nbsp; ");
			text = MyUtil.replaceAll(text, "  ", "&nbsp; ");
			text = MyUtil.replaceAll(text, "  ", "&nbsp; ");
		}
		return text;
	}

	public static String removeRemarks(String str) {
		return removeStartEndTags(str, "<!--", "-->");
	}

	/**
	 * The end marker is searched from the start marker's position, and scanning resumes where the
	 * removed span began, so adjacent spans are all removed. A start marker with no end stops the
	 * loop and keeps the rest.
	 */
	public static String removeStartEndTags(String str, String startTag, String endTag) {
		StringBuilder sb = new StringBuilder(str);
		int kezd = 0;
		while (true) {
			int pos1 = sb.indexOf(startTag, kezd);
			if (pos1 == -1)
				break;
			int pos2 = sb.indexOf(endTag, pos1);
			if (pos2 != -1) {
				sb.replace(pos1, pos2 + endTag.length(), "");
				kezd = pos1;
			} else
				break;
		}
		return sb.toString();
	}

	/**
	 * Entities stay undecoded in text, so joining the elements with buildString gives text close
	 * to the input; comments are not in the list and are lost.
	 */
	public static MyVector tokenizeHtml(String htmlStr) {
		MyHTMLParser parser = new MyHTMLParser();
		parser.isDecodeHtml = false;
		parser.parse(htmlStr);
		return parser.elemV;
	}

	/**
	 * Text elements contribute text and all others contribute tagText, in list order.
	 */
	public static String buildString(MyVector elemV) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elemV.size(); i++) {
			MyHtmlElement elem = (MyHtmlElement) elemV.get(i);
			if (elem.isText) {
				sb.append(elem.text);
			} else {
				sb.append(elem.tagText);
			}
		}
		return sb.toString();
	}

	/**
	 * Flattens XML: every attribute of a start tag is put under its own name, and text following a
	 * start tag is put under that tag's name. For "<a x=\"1\">v</a>" this puts x with 1 and a with
	 * v. Entities are decoded in text and in attribute values.
	 */
	public static MyHashMap importToMap(String xmlStr) throws Throwable {
		MyHashMap map = new MyHashMap();
		MyHTMLParser parser = new MyHTMLParser();
		parser.isDecodeHtml = true;
		parser.isDecodeHtmlAttribute = true;
		parser.parse(xmlStr.toString());

		MyHtmlElement lastElem = null;

		for (int i = 0; i < parser.elemV.size(); i++) {
			MyHtmlElement elem = parser.getElem(i);
			if (elem.isText) {
				if (lastElem != null && !MyUtil.isEmpty(elem.text)) {

					if (lastElem != null)
						map.put(lastElem.tagName, elem.text);
					// After a CDATA text is stored, further text is ignored until the next start
					// tag.
					if ("cdata".equals(elem.tagName)) {
						lastElem = null;
					}
				}
			} else {
				if (elem.isStartTag) {
					lastElem = elem;
					if (elem.getAttributeCount() > 0) {
						for (int j = 0; j < elem.getAttributeCount(); j++) {
							MyHtmlElementAttribute attr = elem.getAttributeAtIndex(j);
							map.put(attr.attrName, attr.attrValue);
						}
					}
				} else if (elem.isEndTag) {
					lastElem = null;
				}
			}
		}
		return map;
	}
}

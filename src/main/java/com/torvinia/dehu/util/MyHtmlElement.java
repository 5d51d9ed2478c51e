/*
 * Holds one token from MyHTMLParser: a start tag, an end tag or a text run, with its tag name, raw
 * tag text and attribute list. parseFillTextHtml derives a plain-text form into textNonHtml:
 * listed tags become a newline, and text gets whitespace collapsed and five entities decoded.
 * Attribute lookups match names case-insensitively and stop at the first match. generateTagText
 * rebuilds tagText from tagName and the attributes, so tagText reflects attribute edits only after
 * it runs. clone is shallow, so a clone shares the attribute vector until one side replaces it.
 */
package com.torvinia.dehu.util;

public class MyHtmlElement implements Cloneable{
	
	public String text = "";
	/**
	 * Empty until parseFillTextHtml fills it.
	 */
	public String textNonHtml = ""; //HTML to text conversion  (: In this sense HTML is HTML code)
	
	public String tagName = "";
	public String tagText = "";
	/**
	 * Keeps MyHtmlElementAttribute objects in insertion order; addAttribute allows repeated names.
	 */
	public MyVector elementAttributeV = new MyVector(0);
	public boolean isStartTag = false;
	public boolean isEndTag = false;
	public boolean isText = false;
	
	public MyHtmlElement(){
		isStartTag = true;
	}
	public MyHtmlElement(String text){
		this.text = text;
		isText = true;
	}
	
	@Override
	public Object clone(){
		try{
			return super.clone();
		}catch(CloneNotSupportedException e){
			throw new Error("Cloning not allowed.");
		}
	}	
	
	/**
	 * Parses the string with a fresh MyHTMLParser and returns its first element, or null when the
	 * parse yields none.
	 */
	public static MyHtmlElement getFirstMyHtmlElement(String tagText){
		MyHTMLParser parser = new MyHTMLParser();
		parser.parse(tagText);
		if(parser.elemV.size()>0){
			MyHtmlElement e = (MyHtmlElement)parser.elemV.get(0);
			return e;
		}
		return null;
	}
	
	//<abc> -> abc
	public String getInnerTagText(){
		// Strips only when both brackets are present, so "<br/>" gives "br/" with the slash kept.
		String innerTagText = tagText;
		if(innerTagText.startsWith("<") && innerTagText.endsWith(">"))
			innerTagText = innerTagText.substring(1, innerTagText.length()-1);
		return innerTagText;
	}
	
	/**
	 * For tags, textNonHtml is "\n" for br, hr, td, h1 to h6, li and end p; a start p gives "\n"
	 * only when isStartingSpaceEnabled; any other tag gives "". The text branch runs when the
	 * element is neither start nor end tag.
	 */
	protected void parseFillTextHtml(boolean isStartingSpaceEnabled){
		if(isStartTag || isEndTag){
			textNonHtml = "";
			
			if(tagName.equals("br")){
				textNonHtml = "\n";
			}else if(tagName.equals("p")){
				if(isEndTag)
					textNonHtml = "\n";
				else{
					if(isStartingSpaceEnabled)
						textNonHtml = "\n";
				}
			}else if(tagName.equals("hr")){
				textNonHtml = "\n";				
			}
			
			else if(tagName.equals("td")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}
			else if(tagName.equals("h1")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}
			else if(tagName.equals("h2")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}
			else if(tagName.equals("h3")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}
			else if(tagName.equals("h4")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}
			else if(tagName.equals("h5")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}
			else if(tagName.equals("h6")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}
			else if(tagName.equals("li")){
				if(isEndTag)
					textNonHtml = "\n";
				else
					textNonHtml = "\n";
			}						
			
		//fills textNonHTML from text:
		}else{ //if(isStartTag || isEndTag)
			// Every char up to ' ' counts as a space, and a run collapses to one; index 0 is
			// exempt even though oldch starts as ' '. "  a\n\nb" gives " a b": index 0 is kept,
			// index 1 is dropped, 'a' is kept, the first newline becomes a kept space, the second
			// is dropped, then 'b'.
			int len = text.length();
			StringBuilder sb = new StringBuilder(len);
			char ch;
			char oldch = ' ';
			boolean lehet;
			String str;
			for(int i=0;i<len;i++){
				lehet = true;
				ch=text.charAt(i);
				if(ch<=' ')
					ch=' ';
				
				if(i!=0 && ch==' ' && oldch==' ')
					lehet = false;
				
				//HTML to text converion:
				if(ch=='&'){ 
					// The length checks keep substring in bounds. i moves by length-1 because the
					// loop adds one: "&amp;" at i=3 leaves i=7, so the next char read is at 8.
					if(lehet && i+6<=len){ //nbsp quot
						str=text.substring(i,i+6);
						if(str.equals("&nbsp;")){
							sb.append("\u00a0");
							lehet = false;
							i += 6-1;
						}else if(str.equals("&quot;")){
							sb.append("\"");
							lehet = false;
							i += 6-1;
						}
					}
					if(lehet && i+5<=len){ //amp
						str=text.substring(i,i+5);
						if(str.equals("&amp;")){
							sb.append("&");
							lehet = false;
							i += 5-1;
						}
					}
					if(lehet && i+4<=len){ //lt gt
						str=text.substring(i,i+4);
						if(str.equals("&lt;")){
							sb.append("<");
							lehet = false;
							i += 4-1;
						}else if(str.equals("&gt;")){
							sb.append(">");
							lehet = false;
							i += 4-1;
						}
					}
				}

				// lehet is false when the char is a repeated space or the start of a decoded
				// entity. After an entity, oldch is '&', so a space that follows it is still kept.
				if(lehet)
					sb.append(ch);
				
				oldch = ch;
			}
			textNonHtml = sb.toString();
		}
	}
	
	@Override
	public String toString(){
		// Debug summary listing the flags, text, name and attributes that are set.
		String vissza="";
		if(isStartTag){
			vissza += "START TAG ";
		}
		if(isEndTag){
			vissza += "END TAG ";
		}
		if(isStartTag || isEndTag)
			vissza += "  ";
		if(isText){
			vissza += "TEXT:*" + text + "*";
			vissza += "  TEXTNONHTML:*" + textNonHtml + "*";
		}
		if(!MyUtil.isEmpty(tagName))
			vissza += "  tagName:"+tagName;
		if(elementAttributeV.size() != 0)
			vissza += "  attr:" + elementAttributeV;
		return vissza;
	}
	
	public void removeAllAttributes(){
		elementAttributeV = new MyVector(0);
	}
	
	public MyHtmlElementAttribute getAttributeAtIndex(int index){
		return (MyHtmlElementAttribute)elementAttributeV.get(index);
	}
	
	/**
	 * Returns the stored attribute object itself, so changing its value changes this element.
	 */
	public MyHtmlElementAttribute getAttribute(String attrName){
		MyHtmlElementAttribute attr;
		String xAttrName;
		String s=attrName.toUpperCase();
		for(int i=0;i<elementAttributeV.size();i++){
			attr=(MyHtmlElementAttribute)elementAttributeV.get(i);
			xAttrName=attr.attrName.toUpperCase();
			if(s.equals(xAttrName))
				return attr;
		}
		return null;
	}	
	
	public String getAttributeValue(String attrName){
		MyHtmlElementAttribute attr = getAttribute(attrName);
		if(attr==null)
			return null;
		return attr.attrValue;
	}	
	
	/**
	 * A value that MyUtil.isEmpty reports as empty removes only the first attribute with that
	 * name. Otherwise the first match is updated, or a new attribute is appended under the
	 * caller's spelling of the name.
	 */
	public void setAttributeValue(String attrName, String newValue){
		if(MyUtil.isEmpty(newValue)){
			//remove
			MyHtmlElementAttribute attr;
			String xAttrName;
			String s=attrName.toUpperCase();
			for(int i=0;i<elementAttributeV.size();i++){
				attr=(MyHtmlElementAttribute)elementAttributeV.get(i);
				xAttrName=attr.attrName.toUpperCase();
				if(s.equals(xAttrName)){
					elementAttributeV.removeAt(i);
					break;
				}
			}
		}else{
			MyHtmlElementAttribute attr = getAttribute(attrName);
			if(attr!=null)
				attr.attrValue = newValue;
			else{
				MyHtmlElementAttribute newAttr = new MyHtmlElementAttribute();
				newAttr.attrName = attrName;
				newAttr.attrValue = newValue;
				addAttribute(newAttr);
			}
		}
	}
	
	public boolean containsAttribute(String attrName){
		boolean vissza = false;
		
		MyHtmlElementAttribute attr;
		String xAttrName;
		String s = attrName.toUpperCase();
		
		for(int i=0;i<elementAttributeV.size();i++){
			attr = (MyHtmlElementAttribute)elementAttributeV.get(i);
			xAttrName = attr.attrName.toUpperCase();
			if(s.equals(xAttrName)){
				vissza = true;
				break;
			}
		}
		return vissza;
	}

	/**
	 * Only the first attribute with a matching name is checked. A later duplicate carrying the
	 * wanted value is never seen; a null attrValue matches on the name alone.
	 */
	public boolean containsAttribute(String attrName, String attrValue){
		boolean vissza = false;
		
		MyHtmlElementAttribute attr;
		String xAttrName;
		String s = attrName.toUpperCase();
		if(attrValue!=null)
			attrValue = attrValue.toUpperCase();
		
		for(int i=0;i<elementAttributeV.size();i++){
			attr = (MyHtmlElementAttribute)elementAttributeV.get(i);
			xAttrName = attr.attrName.toUpperCase();
			if(s.equals(xAttrName)){
				if(attrValue!=null){
					if(MyUtil.compare(attr.attrValue, attrValue, true)==0)
						vissza = true; 
				}else{
					vissza = true;
				}
				break;
			}
		}
		return vissza;
	}
	
	/**
	 * Case-insensitive substring test on the value: class="Main Box" with "box" gives "MAIN
	 * BOX".indexOf("BOX") = 5, so it is true.
	 */
	public boolean containsAttributeAndValuePart(String attrName, String attrValue){
		boolean vissza = false;
		
		MyHtmlElementAttribute attr;
		String xAttrName;
		String s = attrName.toUpperCase();
		if(attrValue!=null)
			attrValue = attrValue.toUpperCase();
		
		for(int i=0;i<elementAttributeV.size();i++){
			attr = (MyHtmlElementAttribute)elementAttributeV.get(i);
			xAttrName = attr.attrName.toUpperCase();
			if(s.equals(xAttrName)){
				if(attrValue!=null){
					if(attr.attrValue.toUpperCase().indexOf(attrValue)!=-1)
						vissza = true; 
				}else{
					vissza = true;
				}
				break;
			}
		}
		return vissza;
	}



	public void addAttribute(String attrName, String attrValue){
		MyHtmlElementAttribute elementAttribute = new MyHtmlElementAttribute();
		elementAttribute.attrName = attrName;
		elementAttribute.attrValue = attrValue;
		addAttribute(elementAttribute);
	}
	public void addAttribute(MyHtmlElementAttribute elementAttribute){
		elementAttributeV.add(elementAttribute);
	}
	public int getAttributeCount(){
		return elementAttributeV.size();
	}
	
	/**
	 * An end tag without attributes gives "</p>"; with attributes the slash moves to the end. For
	 * tagName "p", attribute mydata=10 and isEndTag, the result is <p mydata="10" />. A value
	 * containing a double quote is wrapped in single quotes instead.
	 */
	public void generateTagText(){
		StringBuilder sb = new StringBuilder(50);
		sb.append("<");
		if(isEndTag && elementAttributeV.size()==0)
			sb.append("/");
		sb.append(tagName);
		if(elementAttributeV.size()>0){
			sb.append(" ");
			MyHtmlElementAttribute attr;
			for(int i=0;i<elementAttributeV.size();i++){
				if(i>0)
					sb.append(" ");
				attr = (MyHtmlElementAttribute)elementAttributeV.get(i);
				if(attr.attrValue!=null && attr.attrValue.indexOf("\"")!=-1){
					sb.append(attr.attrName+"='"+attr.attrValue+"'");  //!!!!!!!Note: here neither HTML nor XML specific escape character conversion is used!!!!!!!
				}else{
					sb.append(attr.attrName+"=\""+attr.attrValue+"\""); //!!!!!!!Note: here neither HTML nor XML specific escape character conversion is used!!!!!!!
				}
			}
		}
		if(isEndTag && elementAttributeV.size()>0) //because of example <p mydata='10'/>
			sb.append(" /");
		sb.append(">");
		tagText = sb.toString();
	}
	
	/**
	 * Only text elements change; textNonHtml is not recomputed.
	 */
	public void htmlEncodeText(){
		if(isText)
			text = MyUtil.htmlEncode(text);
	}
}

package com.torvinia.dehu.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

public final class MyProperties {
	/**
	 * Used only in the error messages of stream load and save.
	 */
	String name;
	/**
	 * Cleared when setProperty appends a row, which makes find re-sort before searching.
	 */
	private boolean sorted = false;
	/**
	 * When true, save escapes values; keys are always escaped, and load always unescapes both.
	 */
	private final boolean needConvert ;
	/**
	 * Consulted only by getProperty(key, default), and only when the default is non-null.
	 */
	private boolean autoInsert = false; //: if property does not exists -> add it
	private boolean changed = false;
	
	public MyDataStore codeDS;
	
	public MyProperties(boolean needConvert, boolean autoInsert) {
		this.needConvert = needConvert;
		this.autoInsert = autoInsert;
		
		////////codeDS
		codeDS = new MyDataStore();
		codeDS.addColumn("KEY", "KEY", String.class, new Integer(12), new Integer(5));
		codeDS.addColumn("VALUE", "VALUE", String.class, new Integer(12), new Integer(5));
		////////	
	}
	
	/**
	 * Defaults: values escaped on save, no auto-insert.
	 */
	public MyProperties() {
		this(true, false);
	}

	public MyProperties(boolean needConvert) {
		this(needConvert, false);
	}
	
	public synchronized void removeAllRows(){
		codeDS.removeAllRows();
		changed = true;
	}
	
	/**
	 * The string is read as is, with no character decoding.
	 */
	public synchronized void loadFromString(String content) throws IOException{
		BufferedReader in = new BufferedReader(new StringReader(content));
		load(in);
	}
	   
	/**
	 * A null stream logs and shows an error instead of throwing, and the current rows are kept.
	 */
	public synchronized void load(String name, InputStream inStream) throws IOException {
		this.name = name;
		
		if (inStream == null){			
			String segeds=MyUtil.fordit("I can not load this property file:") + " " + this.name; 
			MyUtil.errorLog(segeds, null);
			MyUtil.msgError("", segeds);
		}else{
			BufferedReader in = new BufferedReader(new InputStreamReader(inStream, "UTF-16"));
			load(in);
		}
	}
	
	/**
	 * The split is at the first '=', with no trimming: "a = b=c" gives key "a " and value " b=c".
	 * A line without '=' becomes a key with an empty value. The split runs before unescaping,
	 * which is why save escapes '=' in keys. Keys empty after unescaping are skipped, and repeated
	 * keys become separate rows. removeAllRows sets changed, so changed is reset at the end.
	 */
	public synchronized void load(BufferedReader in) throws IOException{
		removeAllRows();
		String line;
		String key = "";
		String value = "";
		char firstChar;
		int valueStart;
		while (true) {
			line = in.readLine();
		    if(line==null) // Check for end of file.
		    	break;
			if (line.length()>0) {
				firstChar = line.charAt(0);
			    if ((firstChar != '#') && (firstChar != '!')) {
			    	valueStart = line.indexOf("=");
			    	if(valueStart!=-1){
			    		key = line.substring(0,valueStart);
			    		value = line.substring(valueStart+1,line.length());
			    	}else{
			    		key = line;
			    		value = "";
			    	}
			    	
			    	key = loadConvert(key);
			        value = loadConvert(value);
			        if(!MyUtil.isEmpty(key)){
			        	MyVector v = new MyVector(2);
			        	v.addElement(key);
			        	v.addElement(value);
			        	codeDS.addRow(v);
			        }
			    }
			}
		}
		sort();
		changed = false;
	}

	
	   public static String loadConvert(String theString) {
	      char aChar;
	      int len = theString.length();
	      StringBuilder outSB = new StringBuilder(len);

	      for (int x=0; x<len; ) {
	         aChar = theString.charAt(x++);
	         if (aChar == '\\' && x < len) {
	            aChar = theString.charAt(x++);
	            if (aChar == 'u') {
	               // Read the xxxx
	               int value=0;
	               for (int i=0; i<4; i++) {
	                   aChar = theString.charAt(x++);

	                   switch (aChar) {
	                     case '0': case '1': case '2': case '3': case '4':
	                     case '5': case '6': case '7': case '8': case '9':
	                        // Each digit shifts in four bits: "0041" builds 0, 0, 4, then 0x41 =
	                        // 65.
	                        value = (value << 4) + aChar - '0';
	                        break;
	                     case 'a': case 'b': case 'c':
	                     case 'd': case 'e': case 'f':
	                        value = (value << 4) + 10 + aChar - 'a';
	                        break;
	                     case 'A': case 'B': case 'C':
	                     case 'D': case 'E': case 'F':
	                        value = (value << 4) + 10 + aChar - 'A';
	                        break;
	                     default:
	                        throw new IllegalArgumentException(
	                                     "Malformed \\uxxxx encoding.");
	                   }

	               }
	               outSB.append((char)value);
	            } else {
	               if (aChar == 't') aChar = '\t';
	               if (aChar == 'r') aChar = '\r';
	               if (aChar == 'n') aChar = '\n';
	               if (aChar == 'f') aChar = '\f';
	               outSB.append(aChar);
	            }
	         } else
	            outSB.append(aChar);
	      }
	      return outSB.toString();
	   }
	   
	   /**
	    * Parses a hex string of any length, for example "1F" gives 31; "" gives 0, and beyond
	    * eight digits the high bits shift out.
	    */
	   public static int fromHex(String theString) {
	      char aChar;
	      int len = theString.length();
	      int value=0;

	      for (int x=0; x<len; ) {
	            aChar = theString.charAt(x++);

	            switch (aChar) {
	              case '0': case '1': case '2': case '3': case '4':
	              case '5': case '6': case '7': case '8': case '9':
	                 value = (value << 4) + aChar - '0';
	                 break;
	              case 'a': case 'b': case 'c':
	              case 'd': case 'e': case 'f':
	                 value = (value << 4) + 10 + aChar - 'a';
	                 break;
	              case 'A': case 'B': case 'C':
	              case 'D': case 'E': case 'F':
	                 value = (value << 4) + 10 + aChar - 'A';
	                 break;
	              default:
	                 throw new IllegalArgumentException(
	                              "Malformed \\uxxxx encoding.");
	            }
	      }
	      return value;
	   }

	   
	   public static String saveConvert(String theString) {
		      return saveConvert(theString, "");
	   }
	   public static String saveConvert(String theString, String additionalStr) {
		   if(theString!=null){
				int len = theString.length();
			    StringBuilder outSB = new StringBuilder(len);
			    for (int x = 0; x < len; x++)
			    {
			      char aChar = theString.charAt(x);
			      
			      switch (aChar)
			      {
			      case ' ':outSB.append(' ');
			      break;
			      case '\\':outSB.append('\\'); outSB.append('\\');
			      break;
			      case '\t':outSB.append('\\'); outSB.append('t');
			      break;
			      case '\n':outSB.append('\\'); outSB.append('n');
			      break;
			      case '\r':outSB.append('\\'); outSB.append('r');
			      break;
			      case '\f':outSB.append('\\'); outSB.append('f');
			      break;
			      
			      default:
			    	if ((aChar >= 32) && (aChar<=126) && (additionalStr.indexOf(aChar)==-1)) {	  
				        outSB.append(aChar);
				    }else{
				    	
				    	outSB.append('\\');
				    	outSB.append('u');
			            outSB.append(toHex((aChar >> 12) & 0xF));
			            outSB.append(toHex((aChar >>  8) & 0xF));
			            outSB.append(toHex((aChar >>  4) & 0xF));
			            outSB.append(toHex( aChar        & 0xF));
				    }
			      }
			    }
		    return outSB.toString();
		    
		   }else{
			   return "";
		   }
	   }	   

	   /**
	    * Uses only the low four bits: 11 gives 'B'.
	    */
	   public static char toHex(int nibble) {
		      return hexDigit[(nibble & 0xF)];
		   }

		   /** A table of hex digits */
		   public final static char[] hexDigit = {
		      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		   };

		   /**
		    * Four hex digits, most significant first: 'A' gives "0041".
		    */
		   public static String toHex(char aChar){
			String vissza="";
			vissza += toHex((aChar >> 12) & 0xF);
			vissza += toHex((aChar >>  8) & 0xF);
			vissza += toHex((aChar >>  4) & 0xF);
			vissza += toHex( aChar        & 0xF);
			return vissza;
		   }
	   
	   /**
	    * Always ends the line with "\n", whatever the platform separator.
	    */
	   public void writeln(BufferedWriter bw, String s) throws IOException{
		 bw.write(s);
	     bw.write("\n");
	   }
	
	   /**
	    * save flushes the BufferedWriter, which is needed before the StringWriter holds the text.
	    */
	   public synchronized String saveToString() throws IOException{
		   StringWriter swriter = new StringWriter();
		   BufferedWriter out = new BufferedWriter(swriter);
		   save(out,null);
		   return swriter.toString();
	   }
	   
	   /**
	    * The writer is closed in finally, which also closes the given stream.
	    */
	   public synchronized void save(OutputStream out, String header) throws IOException {
		    if (out == null){
		      String segeds=MyUtil.fordit("I can not save this property file:") + " " + this.name;
		      
		      MyUtil.errorLog(segeds, null);
		      MyUtil.msgError("", segeds);
		    }else{
		    	BufferedWriter awriter;
			    awriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-16"));
			    try {
			    	save(awriter,header);
			    } finally {
			    	awriter.close();
			    }
		    }
	   }
	
	   /**
	    * Writes the optional header, a timestamp comment, then every row in current row order; it
	    * flushes but does not close.
	    */
	   public synchronized void save(BufferedWriter awriter, String header) throws IOException {
		    String key;
		    String value;
		    if (header != null) {
		      writeln(awriter, "#" + header);
		    }
		    //Write timestamp:
		    writeln(awriter, '#' + new Date().toString());

		    //Write key + value
		    for (int i=0; i<codeDS.getRowCount(); i++){
		    	key = codeDS.getStringValueAt(i, 0);
		        value = codeDS.getStringValueAt(i, 1);
		        if(needConvert)
		        	value = saveConvert(value);

		        // '=' is escaped in keys so load splits at the right '='.
		        key = saveConvert(key,"=");	        
		        // The backslash keeps the line from being read as a comment; loadConvert drops it
		        // on load.
		        if (key.startsWith("#") || key.startsWith("!"))
		        	key = "\\" + key;
		        writeln(awriter, key + "=" + value);
		    }
		    awriter.flush();
		    changed = false;
		  }

	   public void sort(){ 
		   codeDS.sort(0,false);
		   sorted=true;
	   }
	   
	   /**
	    * Returns a row index; callers treat -1 as not found. It may re-sort rows first, so row
	    * indexes from earlier calls can go stale. After a sort the linear branch runs only on an
	    * empty store.
	    */
	   public int find(String keyToFind)
	   {
		 int i;
		
		 if(!sorted && codeDS.getRowCount()>0)
			 sort();
		
		 if(!sorted || codeDS.getRowCount()==0)
		 {
		   String key;
		   for(i=0;i<codeDS.getRowCount();i++)
		   {
		     key=codeDS.getStringValueAt(i,0);
		     if(key!=null && key.equals(keyToFind)) return i;
		   }		
		   return -1;
		 }
		 else
		 {
		   i=MyUtil.binaryFind(codeDS,0,keyToFind);
		   return i;
		 }	
	   }

	   /**
	    * With repeated keys, only the one row that find returns is removed.
	    */
	   public void remove(String keyToFind)
	   {
		 int i;
		
		 i=find(keyToFind);
		 if(i!=-1) {
			 codeDS.removeRow(i);
			 changed = true;
		 }
	   }

	   public String getProperty(String keyToFind){
		 return getProperty(keyToFind, null);
	   }
	   
	   /**
	    * With autoInsert, a missing key is stored with the default, but only when the default is
	    * non-null.
	    */
	   public String getProperty(String keyToFind, String defaultValue)
	   {
		 int i;
		 String vissza;
		
		 i=find(keyToFind);
		 if(i!=-1) 
		 {
		   vissza=codeDS.getStringValueAt(i,1);
		 }
		 else
		 {
		   vissza=defaultValue;
		   if(autoInsert)
		   {
		     if(vissza!=null) setProperty(keyToFind,vissza);
		   }
		 }
		 return vissza;
	   }


	   /**
	    * Empty keys are ignored; an existing key has its value overwritten.
	    */
	   public void setProperty(String key, String value) {
		   if(!MyUtil.isEmpty(key)){
			   int i;
			   i = find(key);
			   if (i==-1){
				   codeDS.addRow(); //utolso sorhoz adja hozza!!!
				   sorted=false;
				   i=codeDS.getRowCount()-1;
				   codeDS.setValueAt(key, i, 0);
			   }
			   codeDS.setValueAt(value, i, 1);
			   changed = true;
		   }
	   }	   
	   
	   public boolean isChanged() {
		   return changed;
	   }

	   public void setChanged(boolean value) {
		   changed = value;
	   }		   

}

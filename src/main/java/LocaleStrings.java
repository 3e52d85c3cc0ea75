import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class LocaleStrings
	{
	public static String locale=null;
	// initialzation of locale variables with english language
	//Menu
	public static String[]		menuItems		={"Restart",  "New Puzzle", "Options", "Info",	   "Save&Exit", "Cancel"};
	/**
	 * loadLocale replaces these arrays, and timeUnits, only with a translation of exactly the same
	 * length, so every locale file must match the entry counts given here.
	 */
	public static String[]		dialogItems		={"Image",	  "Level",      "Cancel"};
	public static String[]		difficultyNames ={"Easy",	  "Medium",	    "Difficult", "Cancel"};
	//Strings which will never change
	public static final String	aboutText		="M-Shift v0.1.0 ["+
		java.lang.System.getProperty("microedition.locale")+"]"+
		 "\n(C) 2007 j.doe"+"\n\n"+
		 "For new versions, updates and source code download please visit:\n"+
		 "http://games.example/M-Shift/"+"\n\n"+
		 "M-Shift"+" is free software and is distributed under GPL version 2 or higher "+
		 "(http://www.gnu.org/copyleft/gpl.html).\n"+
		 "The program is provided \"AS IS\" without any warranty of any kind, either expressed or implied.";
	//OSC
	public static String[]		timeUnits		={"hour(s)",  "minute(s)",  "second(s)"};
	//Other messages
	public static String		solvedMessage	="CONGRATULATIONS!!!\nPuzzle solved!!!\nTime: ";
	/**
	 * loadLocale rebuilds this from three translated fields, inserting "M-Shift" between the
	 * second and third.
	 */
	public static String		largeImageWarning="Some pictures in this puzzle are larger than your device screen.\n"+
												   "Please check M-Shift website or your source for this game to find a version suitable for your device!\n\n";
	public static String		translationCredits=null;
	//Retrieve these variables
	//Menu
	public static final String[] getMenuItems()
		{
		return menuItems;
		}
	public static final String getAboutText()
		{
		// With credits "Tr", the result is "Tr\r\nBased on " followed by aboutText.
		return ((translationCredits==null)?""
		                                  :(translationCredits+"\r\nBased on "))+aboutText;
		}
	//OSC
	public static final String[] getTimeUnits()
		{
		return timeUnits;
		}
	//Other messages
	public static final String getSolvedMessage()
		{
		return solvedMessage;
		}
	//Other functions
	/* Read a file from application resources and return the content in a string.
	   Returns null if the file is not found or there's an error when reading */
	public static final String readResource(String resourceName, Object parentClass)
		{
		// The name resolves against the runtime class of parentClass, so a name without a leading
		// "/" is relative to that class's package.
		InputStream	inputFile=parentClass.getClass().getResourceAsStream(resourceName);
		String		fileText =null;
		byte		buffer[] =new byte[2048];
		ByteArrayOutputStream output=new ByteArrayOutputStream(buffer.length);
		//Free more memory
		System.gc();
		//
		if(inputFile==null) return null;
		// A read error returns null because nothing has been decoded yet; if only close fails, the
		// decoded text is still returned.
		try {
			int bufPos;
			do
				{
				//Keep reading through the buffer, until we have reached the end of the file (a read may not fill it completely)
				bufPos=inputFile.read(buffer);
				if(bufPos>0)
					output.write(buffer,0,bufPos);
				}
			while(bufPos>0);
			//Convert from UTF-8 to string
			try {fileText=new String(output.toByteArray(),"UTF-8");}
			catch(Exception e) {fileText=output.toString(); /* if this fails, use normal input charset */}
			//Close files
			inputFile.close(); output.close();
			}
		catch(IOException io) {return fileText;}
		//Free more memory
		System.gc();
		return fileText;
		}
	/* Split lines of a longer string and return them in an array.
	   Ignore lines starting with # (after removing leading whitespaces)
	   Ignore empty lines */
	public static final String[] splitLines(String longString)
		{
		final String lineDelim="\n";
		int initPos=0, delimPos=0;
		Vector strings=new Vector();
		String[] shortStrings;
		//Free more memory
		System.gc();
		//
		if(longString==null) return null;
		//Split
		while(initPos<longString.length())
			{
			// A segment with no following newline is the last one, and only its leading \r is
			// removed. Only segments that end in a newline are checked for a leading U+FEFF.
			if((delimPos=longString.indexOf(lineDelim, initPos))>=0)
				{
				String curLine=longString.substring(initPos,delimPos);
				//Remove trailing \r
				if(curLine.endsWith("\r"))
					curLine=curLine.substring(0,curLine.length()-1);
				//Skip empty lines, lines beginning with # and lines beginning with a byte order mark
				if("".equals(curLine)||(curLine.trim().startsWith("#"))||curLine.startsWith("\uFEFF"))
					{initPos=delimPos+1; continue;}
				// The # test uses the trimmed line, but the stored line keeps its whitespace.
				// "a\r\n # c\n\nb" gives {"a","b"}, and "" gives an empty array.
				strings.addElement(curLine);
				initPos=delimPos+1;
				}
			else
				{
				String curLine=longString.substring(initPos);
				//Remove leading \r
				if(curLine.startsWith("\r"))
					curLine=curLine.substring(1);
				//Skip empty lines and lines beginning with #
				if("".equals(curLine)||(curLine.trim().startsWith("#")))
					{initPos=longString.length(); continue;}
				strings.addElement(curLine);
				initPos=longString.length();
				}
			//Wait until we have parsed the entire string
			}
		//Now put elements of vector into an array
		shortStrings=new String[strings.size()];
		for(int i=0;i<shortStrings.length;i++)
			shortStrings[i]=(String)strings.elementAt(i);
		//Free more memory
		System.gc();
		return shortStrings;
		}
	/* Split commas of a string and return the splitted substrings in an array. */
	public static final String[] splitCommas(String longString)
		{
		final char strDelim=',';
		int initPos=0, delimPos=0;
		Vector strings=new Vector();
		String[] shortStrings;
		//Free more memory
		System.gc();
		//
		if(longString==null) return null;
		//Split
		while((delimPos=longString.indexOf(strDelim, initPos))>=0)
			{
			// There is no quoting or trimming, so "a,,b " gives {"a","","b "} and "" gives {""}.
			// The result always has at least one element.
			String curStr=longString.substring(initPos,delimPos);
			strings.addElement(curStr);
			initPos=delimPos+1;
			}
		//Add the last element (located after last comma) to the vector
		strings.addElement(longString.substring(initPos));
		//Now put elements of vector into an array
		shortStrings=new String[strings.size()];
		for(int i=0;i<shortStrings.length;i++)
			shortStrings[i]=(String)strings.elementAt(i);
		//Free more memory
		System.gc();
		return shortStrings;
		}
	/* Split the body of a string (exclude leading lines beginning with # and empty lines),
	   return the body or null if there is none. */
	public static final String getBodyText(String longString)
		{
		final String lineDelim="\n";
		int initPos=0,lastPos=0, delimPos=0;
		boolean foundText=false;
		//Free more memory
		System.gc();
		//
		if(longString==null) return null;
		//Split by lines
		do
			{
			if((delimPos=longString.indexOf(lineDelim, initPos))>=0)
				{
				String curLine=longString.substring(initPos,delimPos);
				//Remove trailing \r
				if(curLine.endsWith("\r"))
					curLine=curLine.substring(0,curLine.length()-1);
				//Skip empty lines and lines beginning with #
				if("".equals(curLine)||(curLine.trim().startsWith("#")))
					{lastPos=initPos;initPos=delimPos+1; continue;}
				else //found interesting text
					foundText=true;
				// The text from here to the end is returned unchanged, including any later #
				// lines. "" and "# x\n" both give null.
				lastPos=initPos;
				initPos=delimPos+1;
				}
			else {lastPos=initPos; foundText=true;} //end of large string
			}
		while(!foundText);
		//Free more memory
		System.gc();
		return ((lastPos<longString.length())?longString.substring(lastPos)
											 :null);
		}
	/* Load locales according to microedition.locale
	   Return 0 on success, 1 on error or default english used */
	public static final byte loadLocale(Object parentClass)
		{
		final String[] splittedString;
		String[] splittedLine;
		String localeStrings[];
		byte returnStatus=1;
		locale=System.getProperty("microedition.locale");
		if(locale==null) return 1; //no locale given, default english used
		//Split lines of lang.txt
		if((splittedString=splitLines(readResource("lang.txt",parentClass)))==null) return 1; //error reading lang.txt
		//Search the entire file, to find a preference match for current locale string
		for(int i=0;i<splittedString.length;i++)
			{
			//Split terms in every line
			if(((splittedLine=splitCommas(splittedString[i]))!=null)&&(splittedLine.length==3))
				{
				// This is a case-insensitive prefix match, so "de" matches "de-DE". An empty first
				// field matches every locale.
				if(locale.toLowerCase().startsWith(splittedLine[0].toLowerCase()))
					{
					// The count of 7 covers only lines that splitLines keeps; empty and # lines
					// are not counted.
					if(((localeStrings=splitLines(readResource(splittedLine[2],parentClass))) != null)&&
																	       (localeStrings.length==7))
						{
						// Translated fields cannot contain commas, because splitCommas has no
						// escaping.
						String[] curResults;
						 //Menu
						if((curResults=splitCommas(localeStrings[0])).length==menuItems.length)
							menuItems=curResults;
						 //Dialogs
						if((curResults=splitCommas(localeStrings[1])).length==dialogItems.length)
							dialogItems=curResults;
						 //Difficulty names
						if((curResults=splitCommas(localeStrings[2])).length==difficultyNames.length)
							difficultyNames=curResults;
						 //Time units
						if((curResults=splitCommas(localeStrings[3])).length==timeUnits.length)
							timeUnits=curResults;
						 //Solved message
						if((curResults=splitCommas(localeStrings[4])).length==3)
							solvedMessage=curResults[0]+"\n"+curResults[1]+"\n"+curResults[2];
						 //Large image warning
						if((curResults=splitCommas(localeStrings[5])).length==3)
							largeImageWarning=curResults[0]+"\n"+curResults[1]+"M-Shift"+curResults[2]+"\n\n";
						//Translation credits (optional)
						translationCredits=getBodyText(readResource(localeStrings[6],parentClass));
						//Return with success
						returnStatus=0;
						// The first matching entry whose file has exactly 7 lines wins. A match
						// with an unreadable file, or one with the wrong line count, falls through
						// to later entries.
						break;
						}
					}
				}
			}
		//Free more memory
		System.gc();
		return returnStatus;
		}
	}

/*
 * String helpers for server replies: picking the last non-blank line, and stripping line breaks
 * before a reply is parsed.
 */
package org.welrivel.scoring;

import java.util.Scanner;

public class ResponseText {

	/**
	 * Lines are trimmed as they are read, and an empty line is skipped in favour of the line
	 * before it.
	 */
	public static String lastNonEmptyLine(String multiLineString) {
		String lastLine = null; 		
		Scanner scanner = new Scanner(multiLineString);
		String previousLine = null;
		try {			
		  while (scanner.hasNextLine()) {
		    //an empty last line is replaced by the line before it
		    if (lastLine == null || lastLine.length() <= 0) {
		      lastLine = previousLine;
		    }
		    String line = scanner.nextLine().trim();
		    previousLine = lastLine;
		    lastLine = line;
		  }
		  
		  // For "a\nb\n\n" the last trimmed line is empty, so previousLine "b" is returned; input
		  // with no lines returns null.
		  return (lastLine!=null && lastLine.length()!=0)?lastLine:previousLine;
		} finally {
		  scanner.close();
		}
	}
	
	public static String cleanResponse(String response){
		
		// Removes every CR and LF, not only trailing ones, so "1|ACK\r\n" becomes "1|ACK".
		return trimTrailingNewline(response).replaceAll("\n", "").replaceAll("\r", "").trim();
	}
	
	/**
	 * Drops one trailing "\r\n", "\n" or "\r": for "ab\r\n", end goes from 3 to 1, giving "ab";
	 * other strings come back unchanged.
	 */
	public static String trimTrailingNewline(String string) {
	    if (string.length() == 1) {
	        char ch  = string.charAt(0);
	        if ((ch == '\r') || (ch == '\n'))
	            string = "";
	    }
	    else if (string.length() > 1) {
	        int end = string.length() - 1;
	        int lastCh = string.charAt(end);
	        if (lastCh == '\n') {
	            int secondLastCh = string.charAt(end-1);
	            end -= (secondLastCh == '\r') ? 2 : 1;
	        }
	        else if (lastCh == '\r')
	            end--;
	        string = string.substring(0, end + 1);
	    }
	    return string;
	}
}

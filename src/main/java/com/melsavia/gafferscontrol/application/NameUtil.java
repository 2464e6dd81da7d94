/*
 * Derives a new name by raising its trailing number by one, or by appending "1" when it has none,
 * keeping to a length limit.
 */
package com.melsavia.gafferscontrol.application;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameUtil {
    public static String makeNameUnique(String name , int maxLength ) {

        Pattern pattern = Pattern.compile( "[0-9]+$");
        Matcher matcher = pattern.matcher( name );
        if(!matcher.find()){
            String nameMaxLengthMinusOne = name.length() >= maxLength ? name.substring( 0 , maxLength - 1 ) : name;
            return nameMaxLengthMinusOne + "1";
        }
        String match = matcher.group(0);
        int currentValue = Integer.parseInt( match );
        currentValue += 1;
        String newlyCalculatedNumberAsString = String.valueOf( currentValue );
        String newValue = matcher.replaceFirst( newlyCalculatedNumberAsString );

        // When the bigger number makes the name too long, the character just before the number is
        // dropped: with a limit of 15, "ABCDEFGHIJKLM99" becomes "ABCDEFGHIJKL100".
        if( newValue.length() > maxLength )
            return newValue.substring( 0 , newValue.lastIndexOf(newlyCalculatedNumberAsString) - 1 ) + newlyCalculatedNumberAsString;

        return newValue;
    }
}

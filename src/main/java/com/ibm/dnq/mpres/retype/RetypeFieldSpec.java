package com.ibm.dnq.mpres.retype;

import java.util.List;

/**
 Interface defining a field for retype as well as the line
 number at which it was found.
 */
public interface RetypeFieldSpec
{

    /**
     Obtains the path that identifies the field.
    
     @return  the list of path elements, in document order,
                never <code>null</code> or empty
     */
    List<String> getPath();

    /**
     Obtains the line number at which this field specification
     appears in the definitions resource.
    
     @return  the line number of the specification,
              non-positive if there was no parsing
     */
    int getLineNumber();

}

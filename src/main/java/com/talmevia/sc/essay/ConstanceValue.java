/*
 * Bundle keys under which the channel dialog stores and reads its two channel lists.
 */
package com.talmevia.sc.essay;

interface ConstanceValue
{
    String DATA_SELECTED = "dataSelected" ;
    String DATA_UNSELECTED = "dataUnselected" ;

}

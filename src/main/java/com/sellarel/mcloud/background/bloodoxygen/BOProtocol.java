/*
 * Blood-oxygen protocol that takes all its behaviour from BOAllProtocol.
 */
package com.sellarel.mcloud.background.bloodoxygen;

import com.sellarel.mcloud.background.bloodoxygenall.BOAllProtocol;

public class BOProtocol extends BOAllProtocol {


}

/*
 * Holds a fixed reference to one premium manager instance.
 */
package org.welrivel.scoring.ui;

class OwnerRef {
    final PremiumManager owner;

    OwnerRef(PremiumManager owner) {
        this.owner = owner;
    }
}

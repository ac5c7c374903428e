/*
 * Concrete transfer fragment that adds nothing to its parent and MyFragment.
 */
package com.privoria.phone2phone.fragments

open class TransferFragment : TransferFragmentParent(), MyFragment  {


    companion object {
        fun newInstance() = TransferFragment()
    }
}

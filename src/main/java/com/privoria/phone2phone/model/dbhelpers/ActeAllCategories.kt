/*
 * Pairs one ActeTransfer with a list of its Categorie rows; both fields start as null.
 */
package com.privoria.phone2phone.model.dbhelpers

import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.Categorie

class ActeAllCategories {
    var acte: ActeTransfer? = null
    var categories: List<Categorie>? = null
}

package com.meltarix.portal.authentication

/**Empty Interface to fulfill the Property Injection.
 * In case you require anything from Implementers, please add it here!
 */
interface AuthenticationModuleAdapter

package fi.lanrovia.hbx.api.hal.transform

import fi.lanrovia.hbx.api.client.tv.model.Page

/**
 * Transform which converts a ReadableRepresentation into a Page of Type
 */
interface PageTransform<Type> : Transform<Page<Type>>
